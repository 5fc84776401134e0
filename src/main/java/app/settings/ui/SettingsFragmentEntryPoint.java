/*
 * Hilt entry point installed in the fragment component for SettingsFragment; it declares no
 * methods, so it exposes no bindings of its own.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.SettingsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = SettingsFragment.class)
@GeneratedEntryPoint
public interface SettingsFragmentEntryPoint {
}
