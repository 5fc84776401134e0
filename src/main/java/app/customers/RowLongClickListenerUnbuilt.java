/*
 * OUT OF THE BUILD (README names it): kind 0 of app.customers.RowLongClickListener (a customer
 * row's long press), which no file builds: CustomerViewHolder wires its own long-click lambda.
 * Kept as it stood.
 */
package app.customers;

import app.model.CustomerBalance;

final class RowLongClickListenerUnbuilt {
    public final Object target;

    RowLongClickListenerUnbuilt(Object target) {
        this.target = target;
    }

    public final boolean onLongClick(int kind) {
        switch (kind) {
            case 0: {
                CustomerViewHolder customerViewHolder = (CustomerViewHolder) this.target;
                CustomerBalance customerBalance = customerViewHolder.currentCustomer;
                // A row with no bound item skips the callback but still reports the press as
                // handled.
                if (customerBalance != null) {
                    customerViewHolder.longClickListener.invoke(customerBalance);
                }
                return true;
            }
        }
        return false;
    }
}
