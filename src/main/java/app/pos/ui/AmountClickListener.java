/*
 * Handles taps on amount and quantity buttons by changing one text field by a fixed step picked by
 * variant. Most variants pass the field and a step to a static helper on PosFragment,
 * QuickStockInwardFragment or PurchaseEntryFragment. Variants 7 and 8 parse and rewrite the field
 * themselves, so what a button does depends only on the number it was built with.
 */
package app.pos.ui;

import android.text.Editable;
import android.view.View;

import app.stock.QuickStockInwardFragment;

import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.text.StringsKt;

public final class AmountClickListener implements View.OnClickListener {
    /**
     * Picks the action: 0–5 add 500, 10, 20, 50, 100 or 200 through PosFragment; 6 and 9–12 add
     * 100, 5, 10, 25 or 50 through QuickStockInwardFragment; 7 and 8 step by one in place; 13
     * subtracts one through PurchaseEntryFragment.
     */
    public final int variant;
    public final TextInputEditText amountField;

    public AmountClickListener(PurchaseEntryFragment purchaseEntryFragment, TextInputEditText textInputEditText, int i) {
        this.variant = i;
        this.amountField = textInputEditText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PosFragment.addAmount(this.amountField, 500.0d);
                return;
            case 1:
                PosFragment.addAmount(this.amountField, 10.0d);
                return;
            case 2:
                PosFragment.addAmount(this.amountField, 20.0d);
                return;
            case 3:
                PosFragment.addAmount(this.amountField, 50.0d);
                return;
            case 4:
                PosFragment.addAmount(this.amountField, 100.0d);
                return;
            case 5:
                PosFragment.addAmount(this.amountField, 200.0d);
                return;
            case 6:
                QuickStockInwardFragment.addAmount(this.amountField, 100.0d);
                return;
            case 7: {
                // Step the value down by one, never below 1
                TextInputEditText field = this.amountField;
                Editable text = field.getText();
                String s;
                Double parsed;
                double value;
                // An empty field or text that is not a number counts as 1, which fails the check
                // below, so the field is left unchanged; for example "abc" stays "abc".
                if (text != null && (s = text.toString()) != null && (parsed = StringsKt.toDoubleOrNull(s)) != null) {
                    value = parsed;
                } else {
                    value = 1.0d;
                }
                if (value > 1.0d) {
                    double next = value - 1.0d;
                    // Only fractional values reach this clamp: 1.5 gives 0.5, which is raised to
                    // 1.
                    if (next < 1.0d) {
                        next = 1.0d;
                    }
                    field.setText(next % 1.0d == 0.0d ? String.valueOf((long) next) : String.valueOf(next));
                }
                return;
            }
            case 8: {
                // Step the value up by one; whole numbers are shown without decimals
                TextInputEditText field = this.amountField;
                Editable text = field.getText();
                String s;
                Double parsed;
                double value;
                if (text != null && (s = text.toString()) != null && (parsed = StringsKt.toDoubleOrNull(s)) != null) {
                    value = parsed;
                } else {
                    value = 0.0d;
                }
                double next = value + 1.0d;
                // Whole results are printed through a long to drop the decimal, so 3 + 1 shows "4"
                // while 2.5 + 1 shows "3.5"; an empty or non-numeric field counts as 0 and becomes
                // "1".
                field.setText(next % 1.0d == 0.0d ? String.valueOf((long) next) : String.valueOf(next));
                return;
            }
            case 9:
                QuickStockInwardFragment.addAmount(this.amountField, 5.0d);
                return;
            case 10:
                QuickStockInwardFragment.addAmount(this.amountField, 10.0d);
                return;
            case 11:
                QuickStockInwardFragment.addAmount(this.amountField, 25.0d);
                return;
            case 12:
                QuickStockInwardFragment.addAmount(this.amountField, 50.0d);
                return;
            case 13:
                PurchaseEntryFragment.adjustQuantity(this.amountField, -1.0d);
                return;
            // Catches every variant not matched above, including 14 and negatives, and adds one to
            // the quantity.
            default:
                PurchaseEntryFragment.adjustQuantity(this.amountField, 1.0d);
                return;
        }
    }

    public AmountClickListener(TextInputEditText textInputEditText, int i) {
        this.variant = i;
        this.amountField = textInputEditText;
    }
}
