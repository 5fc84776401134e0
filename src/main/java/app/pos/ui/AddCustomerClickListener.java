/*
 * Closes the current choice dialog and opens an add-customer dialog with name, phone and tax-id
 * fields stacked in one column. The tax field's hint depends on whether CurrencyFormatter treats
 * the shop's country and currency as an Indian context. After the dialog is shown, its save button
 * gets a SaveCustomerClickListener. That listener receives the three fields, the fragment, the new
 * dialog and the flag passed to this listener's constructor.
 */
package app.pos.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import app.currency.CurrencyFormatter;
import app.ui.common.TextColors;
import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.oblelin.pos.R;

public final class AddCustomerClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final PosFragment fragment;
    public final boolean flag;

    public AddCustomerClickListener(PosFragment posFragment, AlertDialog choiceDialog, boolean z) {
        this.dialog = choiceDialog;
        this.fragment = posFragment;
        this.flag = z;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        PosFragment posFragment = this.fragment;
        LinearLayout linearLayout = new LinearLayout(posFragment.requireContext());
        // Orientation 1 is LinearLayout's vertical layout; the padding values are pixels for left,
        // top, right and bottom, with none at the bottom.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(32, 12, 32, 0);
        EditText editText = new EditText(posFragment.requireContext());
        editText.setHint(posFragment.getString(R.string.customer_name));
        editText.setMaxLines(1);
        TextColors.INSTANCE.setEditTextColors(editText);
        EditText editText2 = new EditText(posFragment.requireContext());
        editText2.setHint(posFragment.getString(R.string.customer_phone));
        editText2.setMaxLines(1);
        // Input type 3 is the phone class, so the keyboard offers digits and dial characters.
        editText2.setInputType(3);
        TextColors.INSTANCE.setEditTextColors(editText2);
                // Country and currency come from the current value of the view model's checkout state,
        // read once when the dialog is built; a later settings change does not update the hint of
        // an open dialog.
        boolean zIsIndianContext = CurrencyFormatter.INSTANCE.isIndianContext(posFragment.getViewModel().getCheckoutState().getValue().getSettings().getCountry(), posFragment.getViewModel().getCheckoutState().getValue().getSettings().getCurrencyCode());
        EditText editText3 = new EditText(posFragment.requireContext());
        editText3.setHint(zIsIndianContext ? "GST Number (Optional)" : "Tax ID / VAT (Optional)");
        editText3.setMaxLines(1);
        // 4097 combines the text class with the all-capitals flag, so tax IDs are typed in upper
        // case.
        editText3.setInputType(4097);
        TextColors.INSTANCE.setEditTextColors(editText3);
        linearLayout.addView(editText);
        linearLayout.addView(editText2);
        linearLayout.addView(editText3);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(posFragment.requireContext());
        alertDialogBuilder.setTitle(R.string.add_customer);
        alertDialogBuilder.setView(linearLayout);
        // Both buttons are created without listeners; the save button's behaviour is attached
        // after show, once the dialog exists.
        alertDialogBuilder.setPositiveButton(R.string.save, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialogV = alertDialogBuilder.show();
        // Handle the positive button directly so the dialog stays open until the input is saved.
        dialogV.getButton(-1).setOnClickListener(new CustomerSaveClickListener(editText, editText2, editText3, posFragment, dialogV, this.flag));
        TextColors.INSTANCE.applyDialogColors(dialogV);
    }
}
