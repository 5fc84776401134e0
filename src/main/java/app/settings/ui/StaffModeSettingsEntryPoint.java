/*
 * Empty Hilt entry point installed in FragmentComponent for StaffModeSettingsFragment; since it
 * has no methods it exposes no bindings.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = StaffModeSettingsFragment.class)
public interface StaffModeSettingsEntryPoint {
}
