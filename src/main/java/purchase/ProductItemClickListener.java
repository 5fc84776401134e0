/*
 * Handles a tap on a product suggestion during purchase entry. It looks up the product at the
 * tapped position in the adapter's filtered list. It then hands that product, along with the name,
 * quantity, price and total views, to the fragment, which fills in the line.
 */
package purchase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ProductItemClickListener implements AdapterView.OnItemClickListener {
    public final ProductSuggestionAdapter owner;
    public final PurchaseEntryFragment fragment;
    public final AutoCompleteTextView autoComplete;
    public final TextInputEditText quantityField;
    public final TextInputLayout priceLayout;
    public final TextInputEditText totalField;

    public ProductItemClickListener(ProductSuggestionAdapter owner, PurchaseEntryFragment fragment, AutoCompleteTextView autoComplete, TextInputEditText quantityField, TextInputLayout priceLayout, TextInputEditText totalField) {
        this.owner = owner;
        this.fragment = fragment;
        this.autoComplete = autoComplete;
        this.quantityField = quantityField;
        this.priceLayout = priceLayout;
        this.totalField = totalField;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is applied to owner.filteredProducts, the list currently shown, not to any
        // complete product list.
        ProductEntity product = (ProductEntity) kotlin.collections.CollectionsKt.getOrNull(this.owner.filteredProducts, position);
        // When no product is found, the tap does nothing and the fields stay unchanged.
        if (product != null) {
            this.fragment.bindProduct(product, this.autoComplete, this.quantityField, this.priceLayout, this.totalField);
        }
    }
}
