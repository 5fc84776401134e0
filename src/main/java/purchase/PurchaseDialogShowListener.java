/*
 * Runs once the AlertDialog is shown and attaches an ActionClickListener to its positive button.
 * That listener carries the fragment, the item being edited, the name, quantity, price and total
 * fields, and the dialog itself.
 */
package purchase;

import android.content.DialogInterface;
import android.widget.Button;

import app.auth.ActionClickListener;
import androidx.appcompat.app.AlertDialog;

import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity;
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog owner;
    public final PurchaseEntryFragment fragment;
    public final PurchaseItemEntity item;
    public final TextInputEditText nameField;
    public final TextInputEditText qtyField;
    public final TextInputLayout priceLayout;
    public final TextInputLayout totalLayout;

    public PurchaseDialogShowListener(AlertDialog owner, PurchaseEntryFragment fragment, PurchaseItemEntity item, TextInputEditText nameField, TextInputEditText qtyField, TextInputLayout priceLayout, TextInputLayout totalLayout) {
        this.owner = owner;
        this.fragment = fragment;
        this.item = item;
        this.nameField = nameField;
        this.qtyField = qtyField;
        this.priceLayout = priceLayout;
        this.totalLayout = totalLayout;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Android's DialogInterface.BUTTON_POSITIVE has the value -1. The button is fetched in
        // onShow because the dialog is already displayed at that point.
        Button button = this.owner.getButton(-1);
        // The click listener is set on the button directly, replacing whatever listener the button
        // had; the trailing 2 is the code passed as ActionClickListener's last argument.
        button.setOnClickListener(new ActionClickListener(fragment, this.item, this.nameField, this.qtyField, this.priceLayout, this.totalLayout, this.owner, 2));
    }
}
