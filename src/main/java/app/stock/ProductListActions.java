/*
 * Zero-argument callback that runs one of five product list actions, chosen by the code given at
 * construction, and always returns Unit. Code 0 asks for confirmation before deleting the selected
 * products. Codes 1 and 3 pass an input to the fragment's media and CSV picker launchers. Code 2
 * requests the editor without a product, and any other code requests the support destination.
 */
package app.stock;

import android.app.AlertDialog;

import app.auth.DialogClickListener;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.pos.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProductListActions implements Function0 {

    public final int action;
    public final ProductListFragment fragment;

    public ProductListActions(ProductListFragment productListFragment, int i) {
        this.action = i;
        this.fragment = productListFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ProductListFragment productListFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Confirming hands control to DialogClickListener with code 4; cancel has a null
                // listener and only closes the dialog.
                new AlertDialog.Builder(productListFragment.requireContext()).setTitle(R.string.delete_product_title).setMessage("Are you sure you want to delete the selected products?").setPositiveButton(R.string.delete_product, new DialogClickListener(productListFragment, 4)).setNegativeButton(android.R.string.cancel, null).show();
                break;
            case 1:
                productListFragment.getMediaPickerLauncher().launch("*/*");
                break;
            case 2:
                // The request is made only when the value read here is non-null and its id equals
                // R.id.productListFragment; otherwise this action does nothing.
                NavDestination value = NavHostFragment.findNavController(productListFragment).getCurrentDestination();
                if (value != null && value.getId() == R.id.productListFragment) {
                    // No argument bundle is passed, unlike ProductListItemAction, which adds
                    // product_id, so the editor receives no product.
                    NavHostFragment.findNavController(productListFragment).navigate(R.id.action_productListFragment_to_productEditFragment, null, null);
                }
                break;
            case 3:
                productListFragment.getCsvPickerLauncher().launch("samplestore-products.csv");
                break;
            default:
                // Same guard as code 2, applied to the support destination.
                NavDestination value2 = NavHostFragment.findNavController(productListFragment).getCurrentDestination();
                if (value2 != null && value2.getId() == R.id.productListFragment) {
                    NavHostFragment.findNavController(productListFragment).navigate(R.id.supportFragment, null, null);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
