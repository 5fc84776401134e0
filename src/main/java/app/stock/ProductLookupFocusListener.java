/*
 * Starts a barcode lookup when the barcode field loses focus, handing every form field the lookup
 * may fill to ProductEditFragment.lookupScannedProduct. The listener only holds view references,
 * and all filling happens in that method. A lookup needs a code of at least eight characters and
 * an SKU field whose text is null or blank.
 */
package app.stock;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import kotlin.text.StringsKt;

public final class ProductLookupFocusListener implements View.OnFocusChangeListener {
    public final EditText barcodeInput;
    public final EditText skuInput;
    public final ProductEditFragment fragment;
    public final EditText priceInput;
    public final AutoCompleteTextView categoryInput;
    public final EditText unitInput;
    public final AutoCompleteTextView supplierInput;
    public final View container;
    public final ImageView imageView;

    /**
     * The parameter order (container, category, supplier, barcode, SKU, price, unit, image,
     * fragment) differs from the order lookupProductByBarcode takes them in, so both must be
     * checked when a view is added or moved.
     */
    public ProductLookupFocusListener(View view, AutoCompleteTextView autoCompleteTextView, AutoCompleteTextView autoCompleteTextView2, EditText editText, EditText editText2, EditText editText3, EditText editText4, ImageView imageView, ProductEditFragment productEditFragment) {
        this.barcodeInput = editText;
        this.skuInput = editText2;
        this.fragment = productEditFragment;
        this.priceInput = editText3;
        this.categoryInput = autoCompleteTextView;
        this.unitInput = editText4;
        this.supplierInput = autoCompleteTextView2;
        this.container = view;
        this.imageView = imageView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        // Look the product up once the barcode field loses focus with a long enough code
        if (!z) {
            EditText barcodeInput = this.barcodeInput;
            Editable text = barcodeInput.getText();
            String s;
            if (text != null) {
                s = text.toString();
            } else {
                s = null;
            }
            // Null text becomes the empty string before it is trimmed, so a cleared field
            // gives length 0 and no lookup.
            String barcode = StringsKt.trim((CharSequence) (s == null ? "" : s)).toString();
            // For example, a 7-character result such as 1234567 stops here, while 12345678 goes on
            // to the SKU check.
            if (barcode.length() >= 8) {
                EditText skuInput = this.skuInput;
                Editable skuText = skuInput.getText();
                // An SKU field that is not blank blocks the lookup, so typed SKU
                // values are never overwritten by it.
                if (skuText == null || StringsKt.isBlank(skuText)) {
                    this.fragment.lookupScannedProduct(skuInput, barcodeInput, this.priceInput, this.categoryInput, this.unitInput, this.supplierInput, this.container, this.imageView, barcode);
                }
            }
        }
    }
}
