/*
 * Runs when the customer dialog appears. It applies the dialog colours, then calls
 * PosFragment.updateSplitBalance with the amount, the context, the three customer fields, the hint
 * view, the fragment and the dialog. Finally it wires the positive button to an
 * OnActionClickListener that receives the fragment, the dialog and the three fields. All of this
 * happens on show, against the dialog that is actually displayed, not when the listener is built.
 */
package app.pos.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.customers.OnActionClickListener;
import app.ui.common.TextColors;
import com.oblelin.datafleepos.ui.pos.PosFragment;

public final class AddCustomerDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final double amount;
    public final TextView hint;
    public final PosFragment fragment;
    public final Context context;
    public final EditText nameField;
    public final EditText phoneField;
    public final EditText taxField;

    public AddCustomerDialogShowListener(double d, Context context, EditText editText, EditText editText2, EditText editText3, TextView textView, PosFragment posFragment, AlertDialog choiceDialog) {
        this.dialog = choiceDialog;
        this.amount = d;
        this.hint = textView;
        this.fragment = posFragment;
        this.context = context;
        this.nameField = editText;
        this.phoneField = editText2;
        this.taxField = editText3;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        TextColors.INSTANCE.applyDialogColors(dialog);
        PosFragment.updateSplitBalance(this.amount, this.context, this.nameField, this.phoneField, this.taxField, this.hint, this.fragment, dialog);
        // getButton may return null, in which case no save listener is attached.
        View viewE = dialog.getButton(-1);
        if (viewE != null) {
            viewE.setOnClickListener(new OnActionClickListener(this.fragment, dialog, this.nameField, this.phoneField, this.taxField));
        }
    }
}
