/*
 * Empty Hilt entry point installed in the fragment component, with QrOrdersBottomSheet recorded as
 * its originating top-level class.
 */
package app.orders;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = QrOrdersBottomSheet.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OrdersListEntryPoint {
    // The sheet has no injected fields, so its members injection does nothing.
    default void injectQrOrdersBottomSheet(QrOrdersBottomSheet sheet) {
    }
}
