/*
 * Hilt entry point for DailySalesFragment, installed in the fragment component; it declares no
 * methods of its own.
 */
package reports;

import com.oblelin.datafleepos.ui.reports.DailySalesFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = DailySalesFragment.class)
@GeneratedEntryPoint
public interface DailySalesFragmentInjector {

}
