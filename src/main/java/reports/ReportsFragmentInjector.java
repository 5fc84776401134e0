/*
 * Hilt entry point for ReportsFragment, installed in the fragment component; it declares no
 * methods.
 */
package reports;

import com.oblelin.datafleepos.ui.reports.ReportsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = ReportsFragment.class)
@GeneratedEntryPoint
public interface ReportsFragmentInjector {

}
