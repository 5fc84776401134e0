/*
 * Dialog button handler for the product edit fragment, whose behaviour is fixed by the action code
 * given at construction. Code 0 runs only the fragment's exit call and leaves the flag and stored
 * draft untouched. Code 1 marks the draft as still open and closes the dialog. Any other code
 * discards the stored draft, resets the form baseline and then makes the same exit call as code 0.
 */
package app.stock;

import android.content.DialogInterface;

import androidx.navigation.fragment.NavHostFragment;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import kotlin.text.StringsKt;

public final class ProductEditDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ProductEditFragment fragment;

    public ProductEditDialogListener(ProductEditFragment productEditFragment, int i) {
        this.action = i;
        this.fragment = productEditFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProductEditFragment productEditFragment = this.fragment;
        switch (this.action) {
            case 0:
                NavHostFragment.findNavController(productEditFragment).navigateUp();
                break;
            case 1:
                // Resetting draftClosed to false means later code sees the editing session as
                // still open after this dialog goes away.
                productEditFragment.draftClosed = false;
                dialogInterface.dismiss();
                break;
            default:
                productEditFragment.draftClosed = true;
                String shopId = productEditFragment.resolveShopId();
                // A blank shop id gives no key for the draft, so clearing is skipped, but the flag
                // and baseline below are still updated.
                if (!StringsKt.isBlank(shopId)) {
                    productEditFragment.getProductDraftPreferences().clear(shopId, productEditFragment.productId);
                }
                // Taking the current form state as the new baseline means a later comparison
                // against it finds no pending edits.
                productEditFragment.formBaseline = productEditFragment.readFormState();
                NavHostFragment.findNavController(productEditFragment).navigateUp();
                break;
        }
    }
}
