/*
 * Hilt entry point for CashPaymentDialogFragment, installed in the fragment component; it declares
 * no methods.
 */
package app.pos.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = CashPaymentDialogFragment.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface PosViewModelEntryPoint {
}
