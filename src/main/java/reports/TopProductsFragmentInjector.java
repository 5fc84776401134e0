/*
 * Hilt entry point for TopProductsFragment, installed in the fragment component; it declares no
 * methods of its own.
 */
package reports;

import com.oblelin.datafleepos.ui.reports.TopProductsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = TopProductsFragment.class)
@GeneratedEntryPoint
public interface TopProductsFragmentInjector {

}
