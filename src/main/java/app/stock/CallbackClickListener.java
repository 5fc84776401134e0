/*
 * Button handler for the audit sheet held in sheet: action 0 only dismisses it, and any other
 * action dismisses it and then runs the sheet's onConfirm callback.
 */
package app.stock;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {

    public final int action;
    public final StockAuditReviewSheet sheet;

    public CallbackClickListener(StockAuditReviewSheet stockAuditReviewSheet, int i) {
        this.action = i;
        this.sheet = stockAuditReviewSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StockAuditReviewSheet stockAuditReviewSheet = this.sheet;
        switch (this.action) {
            case 0:
                stockAuditReviewSheet.dismiss();
                break;
            default:
                // The sheet is dismissed before onConfirm runs, so it is already closing when the
                // confirm work starts.
                stockAuditReviewSheet.dismiss();
                stockAuditReviewSheet.onConfirm.invoke();
                break;
        }
    }
}
