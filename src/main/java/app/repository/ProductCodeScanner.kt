/*
 * Handles a code scanned on the product edit screen. If another product is already found for the
 * code, it saves the draft, shows a toast and opens that product's edit screen. Otherwise it
 * writes the code into the code field and passes all form views to
 * ProductEditFragment.lookupScannedProduct, which fills them in. It must run in a coroutine while
 * the fragment is attached, because requireContext is used.
 */
package app.repository

import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import android.view.View
import androidx.core.os.bundleOf
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R

class ProductCodeScanner(
    private val fragment: ProductEditFragment,
    private val codeField: EditText,
    private val descriptionField: EditText,
    private val priceField: EditText,
    private val categoryView: AutoCompleteTextView,
    private val quantityField: EditText,
    private val unitView: AutoCompleteTextView,
    private val panelView: View,
    private val photoView: ImageView
) {

    suspend fun onCodeScanned(code: String) {
        val fragment = this.fragment
        val existingByBarcode =
            fragment.viewModel.productRepository.findProductByName(code)
        // A match whose id equals the product being edited counts as no match, so scanning that
        // product's own code just refills the form.
        if (existingByBarcode != null && existingByBarcode.id != this.fragment.productId) {
            // The draft is saved before navigating, so edits in the current form are stored before
            // the screen changes.
            this.fragment.saveDraft()
            Toast.makeText(
                this.fragment.requireContext(),
                R.string.product_code_existing,
                Toast.LENGTH_SHORT
            ).show()
            NavigationHelper.findNavController(this.fragment)
                .navigate(
                    R.id.productEditFragment,
                    bundleOf(
                        "product_id" to existingByBarcode.id
                    ), null
                )
            // Returning skips filling the form, since editing moves to the other product.
            return
        }
        this.codeField.setText(code)
        // This puts the cursor after the inserted code.
        this.codeField.setSelection(code.length)
        Toast.makeText(
            this.fragment.requireContext(),
            R.string.product_code_scanned,
            Toast.LENGTH_SHORT
        ).show()
        this.fragment.lookupScannedProduct(
            this.descriptionField,
            this.codeField,
            this.priceField,
            this.categoryView,
            this.quantityField,
            this.unitView,
            this.panelView,
            this.photoView,
            code
        )
    }
}
