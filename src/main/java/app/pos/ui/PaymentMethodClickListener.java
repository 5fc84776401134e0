/*
 * Click handler bound to one payment option: the index fixed at construction decides which code
 * string is reported to PaymentDialogFragment.sendPaymentResult.
 */
package app.pos.ui;

import android.view.View;

import com.oblelin.datafleepos.ui.pos.PaymentDialogFragment;

public final class PaymentMethodClickListener implements View.OnClickListener {

    public final int methodIndex;
    public final PaymentDialogFragment fragment;

    public PaymentMethodClickListener(PaymentDialogFragment fragment, int methodIndex) {
        this.methodIndex = methodIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored. Indexes 0 to 3 map to CASH, CARD, UPI_QR and PAY_LATER, and
        // any other index, such as 4 or -1, sends OTHER.
        switch (this.methodIndex) {
            case 0  -> fragment.sendPaymentResult("CASH");
            case 1  -> fragment.sendPaymentResult("CARD");
            case 2  -> fragment.sendPaymentResult("UPI_QR");
            case 3  -> fragment.sendPaymentResult("PAY_LATER");
            default -> fragment.sendPaymentResult("OTHER");
        }
    }
}
