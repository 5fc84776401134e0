/*
 * Handles a dialog button for one pending order. When variant is 0, it hands the order to the
 * fragment's view model for processing. Any other variant opens the customer detail screen for the
 * order's customer.
 */
package app.orders;

import android.content.DialogInterface;
import android.os.Bundle;

import com.oblelin.datafleepos.ui.orders.OrdersFragment;
import com.oblelin.pos.R;

import app.menu.PaymentUtils;

public final class OrdersDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final OrdersFragment fragment;
    public final PendingOrder order;

    public OrdersDialogClickListener(OrdersFragment ordersFragment, PendingOrder pendingOrder, int i) {
        this.variant = i;
        this.fragment = ordersFragment;
        this.order = pendingOrder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            case 0:
                this.fragment.getViewModel().processOrder(this.order);
                return;
            default:
                Bundle bundle = new Bundle();
                // The customer detail destination gets the order's customer id under the
                // "customer_id" key; this read sits outside the try, so the order must carry a
                // customer.
                bundle.putString("customer_id", this.order.customer.id);
                // A navigation failure is caught and only printed, so the click never passes an
                // exception back to the dialog.
                try {
                    PaymentUtils.navigate(androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment), R.id.customerDetailFragment, bundle, null, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
