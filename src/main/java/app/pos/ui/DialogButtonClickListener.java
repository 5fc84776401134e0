/*
 * Button handler for MerchantQrPaymentFragment. Variant 0 only dismisses the dialog. Any other
 * variant first posts a fragment result under "merchant_qr_payment_request" with "confirmed" set
 * to true, then dismisses. This class therefore sends a result only on confirmation, and
 * cancelling sends nothing.
 */
package app.pos.ui;

import android.view.View;

import app.helpers.AppHelpers;
import kotlin.Pair;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int variant;
    public final MerchantQrPaymentFragment fragment;

    public DialogButtonClickListener(MerchantQrPaymentFragment merchantQrPaymentFragment, int i) {
        this.variant = i;
        this.fragment = merchantQrPaymentFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.variant;
        MerchantQrPaymentFragment dialogFragment = this.fragment;
        switch (i) {
            case 0:
                dialogFragment.dismiss();
                break;
            default:
                // The result is posted before the dismiss, so it is already set when the dialog
                // closes.
                AppHelpers.INSTANCE.setFragmentResult(dialogFragment, "merchant_qr_payment_request", AppHelpers.INSTANCE.bundleOf(new Pair[]{new Pair("confirmed", Boolean.TRUE)}));
                dialogFragment.dismiss();
                break;
        }
    }
}
