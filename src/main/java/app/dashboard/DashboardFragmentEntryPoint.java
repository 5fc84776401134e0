/*
 * An empty Hilt entry point installed in FragmentComponent and linked to DashboardFragment through
 * @OriginatingElement; it declares no methods and is marked as a generated entry point.
 */
package app.dashboard;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = DashboardFragment.class)
@GeneratedEntryPoint
public interface DashboardFragmentEntryPoint {
}
