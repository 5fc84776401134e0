/*
 * Empty Hilt entry point installed in FragmentComponent for PrivacyDataFragment; it declares no
 * methods and exposes no bindings.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = PrivacyDataFragment.class)
public interface PrivacyDataEntryPoint {
}
