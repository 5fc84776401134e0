/*
 * Reacts to every edit of a cash amount field by trimming the text, parsing it and converting it
 * to minor currency units using the fragment's currency code. It then asks the fragment to refresh
 * its change display and restyles each quick-amount chip, so that only the chip worth exactly the
 * typed amount looks selected. The watcher keeps no state of its own and reads the currency code
 * and chip list from the fragment on each edit.
 */
package app.pos.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.oblelin.pos.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import core.KeyValuePair;
import text.AmountParser;
import text.StringUtils;

public final class CashAmountWatcher implements TextWatcher {
    public final TextView $amountText;
    public final MaterialButton $confirmButton;
    public final MaterialCardView $chipCard;
    public final TextView $changeText;
    public final CashPaymentDialogFragment viewModel;

    public CashAmountWatcher(CashPaymentDialogFragment cashPaymentDialogFragment, MaterialCardView materialCardView, TextView textView, TextView textView2, MaterialButton materialButton) {
        this.viewModel = cashPaymentDialogFragment;
        this.$chipCard = materialCardView;
        this.$amountText = textView;
        this.$changeText = textView2;
        this.$confirmButton = materialButton;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s2) {
        String str;
        // A null Editable and a null string both end up as null here and then as the empty string
        // below, so the parser always receives a non-null input.
        String strTrim = (s2 == null || (str = s2.toString()) == null) ? null : StringUtils.trim(str).toString();
        if (strTrim == null) {
            strTrim = "";
        }
        Double dParse = AmountParser.parse(strTrim);
        // A failed parse or a negative amount counts as zero minor units, so it cannot match a
        // chip.
        long minorUnits = (dParse != null && dParse.doubleValue() >= 0.0) ? CurrencyMath.toMinorUnits(dParse.doubleValue(), this.viewModel.currencyCode) : 0L;
        // The second argument tells the fragment whether anything was typed, so an empty field can
        // be told apart from an explicit zero.
        this.viewModel.updateChangeDisplay(minorUnits, strTrim.length() > 0, this.$chipCard, this.$amountText, this.$changeText, this.$confirmButton);
        ArrayList chipEntries = this.viewModel.chipEntries;
        int size = chipEntries.size();
        for (int i = 0; i < size; i++) {
            KeyValuePair keyValuePair = (KeyValuePair) chipEntries.get(i);
            TextView textViewComponent1 = (TextView) keyValuePair.first;
            // Each entry pairs a chip view with its amount, which has to be in the same minor
            // units as minorUnits for the equality test to match.
            long jLongValue = ((Number) keyValuePair.second).longValue();
            CurrencyMath currencyMath = CurrencyMath.INSTANCE;
            // Highlight the chip whose amount matches the typed amount.
            if (minorUnits > 0 && minorUnits == jLongValue) {
                textViewComponent1.setBackgroundResource(R.drawable.bg_cash_chip_selected);
                textViewComponent1.setTextColor(Color.parseColor("#EA580C"));
            } else {
                // Every other chip is reset to the normal style, so a chip selected on an earlier
                // edit does not stay highlighted.
                textViewComponent1.setBackgroundResource(R.drawable.bg_cash_chip_normal);
                textViewComponent1.setTextColor(Color.parseColor("#1E293B"));
            }
        }
    }
}
