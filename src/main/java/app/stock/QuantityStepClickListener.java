/*
 * Handles the minus and plus buttons of a stock audit row. Action 0 lowers the row's physical
 * count by one, clamped at zero, and any other action raises it by one. Neither changes the model
 * directly; both report the new value together with the row's product through the holder's
 * onCountChanged callback.
 */
package app.stock;

import android.view.View;

public final class QuantityStepClickListener implements View.OnClickListener {

    public final int action;
    public final AuditItemViewHolder holder;

    public QuantityStepClickListener(AuditItemViewHolder auditItemViewHolder, int i) {
        this.action = i;
        this.holder = auditItemViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AuditItemViewHolder auditItemViewHolder = this.holder;
        switch (this.action) {
            case 0:
                StockAuditItemUiModel stockAuditItemUiModel = auditItemViewHolder.auditItem;
                // A holder with no audit item bound ignores the tap.
                if (stockAuditItemUiModel != null) {
                    // Example: 0.5 gives -0.5, which clamps to 0.0, while 3.0 gives 2.0.
                    double decremented = stockAuditItemUiModel.physicalCount - 1.0;
                    // Never step below zero
                    double count = decremented < 0.0 ? 0.0 : decremented;
                    auditItemViewHolder.onCountChanged.invoke(stockAuditItemUiModel.product, Double.valueOf(count));
                    break;
                }
                break;
            default:
                StockAuditItemUiModel stockAuditItemUiModel2 = auditItemViewHolder.auditItem;
                if (stockAuditItemUiModel2 != null) {
                    // There is no upper bound, and any fraction is kept, so 2.5 becomes 3.5.
                    auditItemViewHolder.onCountChanged.invoke(stockAuditItemUiModel2.product, Double.valueOf(stockAuditItemUiModel2.physicalCount + 1.0));
                    break;
                }
                break;
        }
    }
}
