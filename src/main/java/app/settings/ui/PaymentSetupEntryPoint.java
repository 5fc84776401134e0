/*
 * Empty Hilt entry point installed in FragmentComponent for PaymentSetupFragment; with no methods
 * it exposes no bindings of its own.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = PaymentSetupFragment.class)
public interface PaymentSetupEntryPoint {
}
