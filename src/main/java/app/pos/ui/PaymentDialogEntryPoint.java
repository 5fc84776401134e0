/*
 * Empty Hilt entry point installed in FragmentComponent and linked to PaymentDialogFragment by
 * @OriginatingElement; it adds no accessor methods.
 */
package app.pos.ui;

import com.oblelin.datafleepos.ui.pos.PaymentDialogFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PaymentDialogFragment.class)
@GeneratedEntryPoint
public interface PaymentDialogEntryPoint {
}
