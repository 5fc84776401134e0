/*
 * Click handler for a pending order. Whatever the id, it runs the stored action with the stored
 * order.
 */
package app.orders;

import android.view.View;

public final class OrderItemClickListener implements View.OnClickListener {
    public final int id;
    public final kotlin.jvm.functions.Function1 action;
    public final PendingOrder order;

    public OrderItemClickListener(kotlin.jvm.functions.Function1 action, PendingOrder pendingOrder, int i) {
        this.id = i;
        this.action = action;
        this.order = pendingOrder;
    }

    @Override
    public final void onClick(View view) {
        // All three branches do the same thing, and unknown ids fall to default, so id never
        // changes the outcome.
        switch (this.id) {
            case 0:
                this.action.invoke(this.order);
                return;
            case 1:
                this.action.invoke(this.order);
                return;
            default:
                this.action.invoke(this.order);
                return;
        }
    }
}
