/*
 * Recalculates a split balance each time a watched text field finishes changing. The constructor
 * captures a fixed amount, a context, three EditTexts, a result TextView, the fragment and a
 * ChoiceDialog callback. Every edit hands all of them unchanged to PosFragment.updateSplitBalance,
 * so the recalculation sees the fields' current text but always uses the amount given at
 * construction.
 */
package app.pos.ui;

import android.text.Editable;

import com.oblelin.datafleepos.ui.pos.PosFragment;

public final class PosTextWatcher implements android.text.TextWatcher {

    public final double amount;
    public final android.content.Context context;
    public final android.widget.EditText inputField;
    public final android.widget.EditText discountField;
    public final android.widget.EditText taxField;
    public final android.widget.TextView totalView;
    public final PosFragment posFragment;
    public final androidx.appcompat.app.AlertDialog callback;

    public PosTextWatcher(double amount, android.content.Context context, android.widget.EditText inputField, android.widget.EditText discountField, android.widget.EditText taxField, android.widget.TextView totalView, PosFragment posFragment, androidx.appcompat.app.AlertDialog callback) {
        this.amount = amount;
        this.totalView = totalView;
        this.posFragment = posFragment;
        this.context = context;
        this.callback = callback;
        this.inputField = inputField;
        this.discountField = discountField;
        this.taxField = taxField;
    }

    /**
     * The two earlier hooks do nothing; the work waits until the edit has been applied to the
     * Editable.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        PosFragment.updateSplitBalance(
                this.amount, this.context, this.inputField,
                this.discountField, this.taxField, this.totalView, this.posFragment, this.callback
        );
    }
}
