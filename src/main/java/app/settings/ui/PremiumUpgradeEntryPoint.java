/*
 * Empty Hilt entry point installed in FragmentComponent for PremiumUpgradeFragment; it has no
 * methods and exposes no bindings itself.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = PremiumUpgradeFragment.class)
public interface PremiumUpgradeEntryPoint {
}
