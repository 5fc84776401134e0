/*
 * Text watcher on a barcode field that starts a product lookup to prefill the edit form. After
 * each change it trims the text. When the trimmed text is at least 8 characters long and the name
 * field is blank, it hands the code, every form field, the root view and the image view to
 * ProductEditFragment.lookupScannedProduct. Only afterTextChanged does any work.
 */
package app.stock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import kotlin.text.StringsKt;

public final class BarcodeAutoFillWatcher implements TextWatcher {
    public final AutoCompleteTextView categoryInput;
    public final EditText costInput;
    public final EditText nameInput;
    public final EditText priceInput;
    public final EditText quantityInput;
    public final AutoCompleteTextView unitInput;
    public final ImageView imageView;
    public final View rootView;
    public final ProductEditFragment fragment;

    /**
     * The parameter order differs from the field order: category and unit inputs come before the
     * name input, so callers must match this signature.
     */
    public BarcodeAutoFillWatcher(View rootView, AutoCompleteTextView categoryInput, AutoCompleteTextView unitInput, EditText nameInput, EditText priceInput, EditText costInput, EditText quantityInput, ImageView imageView, ProductEditFragment fragment) {
        this.nameInput = nameInput;
        this.fragment = fragment;
        this.priceInput = priceInput;
        this.costInput = costInput;
        this.categoryInput = categoryInput;
        this.quantityInput = quantityInput;
        this.unitInput = unitInput;
        this.rootView = rootView;
        this.imageView = imageView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String input;
        // A null Editable is treated as empty text and never triggers a lookup.
        if (editable != null) {
            input = editable.toString();
        } else {
            input = null;
        }
        // Trimming first keeps padding out of both the length test and the lookup: " 1234567 "
        // trims to 7 characters and is skipped, while "12345678" is looked up.
        String barcode = StringsKt.trim(input == null ? "" : input).toString();
        // Only look up codes of barcode length, and only while the name is still empty
        if (barcode.length() >= 8) {
            Editable nameText = this.nameInput.getText();
            // Once the name field holds non-blank text, further barcode edits start no lookup, so
            // a typed name is not overwritten.
            if (nameText == null || StringsKt.isBlank((CharSequence) nameText)) {
                EditText nameField = this.nameInput;
                EditText priceField = this.priceInput;
                EditText costField = this.costInput;
                AutoCompleteTextView categoryField = this.categoryInput;
                EditText quantityField = this.quantityInput;
                AutoCompleteTextView unitField = this.unitInput;
                View view = this.rootView;
                ImageView imageView = this.imageView;
                ProductEditFragment productEditFragment = this.fragment;
                // Each qualifying edit starts a new lookup; typing a ninth digit while the name is
                // still blank calls this again.
                productEditFragment.lookupScannedProduct(nameField, priceField, costField, categoryField, quantityField, unitField, view, imageView, barcode);
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
