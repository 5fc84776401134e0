/*
 * Click handler that fills a payment field with a preset amount. It converts the stored long
 * through CurrencyMath.toMajorUnits using the fragment's currencyCode, formats the result with the
 * fragment's formatAmount, and writes it into the field.
 */
package app.pos.ui;

import android.view.View;
import android.widget.EditText;

public final class AmountFieldClickListener implements View.OnClickListener {

    public final long amount;
    public final android.widget.EditText amountField;
    public final CashPaymentDialogFragment viewModel;

    public AmountFieldClickListener(CashPaymentDialogFragment viewModel, long amount, EditText amountField) {
        this.viewModel = viewModel;
        this.amount = amount;
        this.amountField = amountField;
    }

    @Override
    public final void onClick(View view) {
        var math = CurrencyMath.INSTANCE;
        var formatted = this.viewModel.formatAmount(
                CurrencyMath.toMajorUnits(this.amount, this.viewModel.currencyCode)
        );
        this.amountField.setText(formatted);
        // Places the cursor after the last character, so further typing appends to the amount.
        this.amountField.setSelection(formatted.length());
    }
}
