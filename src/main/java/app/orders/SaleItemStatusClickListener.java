/*
 * Click handler for one item of a pending order. It calls the action with the order, the item and
 * a status string chosen by id.
 */
package app.orders;

import android.view.View;

import com.oblelin.datafleepos.data.local.entity.SaleItemEntity;

public final class SaleItemStatusClickListener implements View.OnClickListener {
    public final int id;
    public final kotlin.jvm.functions.Function3 action;
    public final PendingOrder order;
    public final SaleItemEntity item;

    public SaleItemStatusClickListener(kotlin.jvm.functions.Function3 action, PendingOrder pendingOrder, SaleItemEntity saleItemEntity, int i) {
        this.id = i;
        this.action = action;
        this.order = pendingOrder;
        this.item = saleItemEntity;
    }

    @Override
    public final void onClick(View view) {
        // id 0 sends "ACCEPTED" and 1 sends "UNAVAILABLE"; any other value, negatives included,
        // sends "HOLD".
        switch (this.id) {
            case 0:
                this.action.invoke(this.order, this.item, "ACCEPTED");
                return;
            case 1:
                this.action.invoke(this.order, this.item, "UNAVAILABLE");
                return;
            default:
                this.action.invoke(this.order, this.item, "HOLD");
                return;
        }
    }
}
