/*
 * Per-product callback from the product list that always returns Unit. Code 0 requests the editor
 * for the product, passing its id under product_id. Any other code asks for confirmation before
 * deleting that product. The product is fixed at construction, so the action always applies to
 * that entity.
 */
package app.stock;

import android.app.AlertDialog;

import app.auth.DialogClickListener2;
import androidx.core.os.BundleKt;
import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.pos.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProductListItemAction implements Function0 {

    public final int action;
    public final ProductEntity product;
    public final ProductListFragment fragment;

    public ProductListItemAction(ProductListFragment productListFragment, ProductEntity productEntity, int i) {
        this.action = i;
        this.fragment = productListFragment;
        this.product = productEntity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.action) {
            case 0:
                ProductListFragment productListFragment = this.fragment;
                NavDestination value = NavHostFragment.findNavController(productListFragment).getCurrentDestination();
                // As in ProductListActions, the request is made only when the current destination is
                // the product list.
                if (value != null && value.getId() == R.id.productListFragment) {
                    NavHostFragment.findNavController(productListFragment).navigate(R.id.action_productListFragment_to_productEditFragment, BundleKt.bundleOf(new Pair[]{new Pair("product_id", this.product.getId())}), null);
                }
                break;
            default:
                ProductListFragment productListFragment2 = this.fragment;
                // The message is formatted with the product's name; confirming passes the fragment
                // and product to DialogClickListener2 with code 14, and cancel only closes the
                // dialog.
                new AlertDialog.Builder(productListFragment2.requireContext()).setTitle(R.string.delete_product_title).setMessage(productListFragment2.getString(R.string.delete_product_message, new Object[]{this.product.getName()})).setPositiveButton(R.string.delete_product, new DialogClickListener2(14, productListFragment2, this.product)).setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
        return Unit.INSTANCE;
    }
}
