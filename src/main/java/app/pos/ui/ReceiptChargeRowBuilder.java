/*
 * Adds one optional charge line to a receipt preview container, using a two-column row built by
 * the preview fragment. Variant 0 writes a delivery charge row and any other variant writes a
 * packing charge row, each only when the sale's amount is positive.
 */
package app.pos.ui;

import android.widget.LinearLayout;

import app.menu.PaymentUtils;
import app.model.SaleDetail;
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;
import core.Unit;
import functions.ActionCallback;

public final class ReceiptChargeRowBuilder implements ActionCallback {
    public final int variant;
    public final SaleDetail $summary;
    public final LinearLayout $container;
    public final ReceiptPreviewFragment $this_buildChargeRows;

    @Override // functions.ActionCallback
    public final Object invoke() {
        // variant is fixed in the constructor, so one instance always builds the same kind of row;
        // a zero or negative charge adds no row but still returns Unit.
        switch (this.variant) {
            case 0:
                double d = this.$summary.sale.deliveryCharge;
                if (d > 0.0) {
                    this.$container.addView(this.$this_buildChargeRows.makeTwoColumnRow("Delivery charge", PaymentUtils.formatCurrencyAmount(d), false));
                }
                return Unit.INSTANCE;
            default:
                double d2 = this.$summary.sale.packingCharge;
                if (d2 > 0.0) {
                    this.$container.addView(this.$this_buildChargeRows.makeTwoColumnRow("Packing charge", PaymentUtils.formatCurrencyAmount(d2), false));
                }
                return Unit.INSTANCE;
        }
    }

    public ReceiptChargeRowBuilder(SaleDetail saleDetail, LinearLayout linearLayout, ReceiptPreviewFragment receiptPreviewFragment, int i) {
        this.variant = i;
        this.$summary = saleDetail;
        this.$container = linearLayout;
        this.$this_buildChargeRows = receiptPreviewFragment;
    }
}
