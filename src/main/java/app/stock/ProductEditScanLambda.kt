/*
 * Scans a barcode into a product edit form: reads a code, checks it against the repository, and
 * either switches the form to the product that already uses the code or writes the code into the
 * field and hands it to the fragment's lookup. (The stock adjustment dialog's load routine that
 * stood here is in StockAdjustmentLoadLambda.kt.)
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers.loadProductImage
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Scans a barcode into the product code field, or opens the product that already uses the code. */
class ProductEditScanLambda(
    private val fragment: ProductEditFragment,
    private val codeInput: EditText,
    private val secondInput: EditText,
    private val unitInput: EditText,
    private val categoryView: AutoCompleteTextView,
    private val priceInput: EditText,
    private val unitView: AutoCompleteTextView,
    private val panelView: View,
    private val imageView: ImageView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        // The scan result is a Result; on failure the user sees a toast only if the message is
        // non-blank and mentions neither "cancel" nor "Continuation", and the method returns
        // either way.
        val scanned = fragment.barcodeScanner.scanWithRetry(fragment.requireActivity())
            .getOrElse { throwable ->
                val message = throwable.message
                // Cancelled scans are not reported to the user
                if (!message.isNullOrBlank()
                    && !message.contains("cancel", ignoreCase = true)
                    && !message.contains("Continuation", ignoreCase = true)
                ) {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                return
            }

        val existing = fragment.viewModel.productRepository.getProductByCode(scanned)
        // A match is ignored when it is the product being edited, so rescanning its own code just
        // refills the field.
        if (existing != null && existing.id != fragment.productId) {
            // The current form is saved as a draft before navigating away to the other product.
            fragment.saveDraft()
            Toast.makeText(fragment.requireContext(), R.string.product_code_existing, Toast.LENGTH_SHORT).show()
            // Navigates to this same destination with the other product's id, so that product
            // opens in a new edit screen.
            fragment.findNavController().navigate(
                R.id.productEditFragment,
                bundleOf("product_id" to existing.id),
                null
            )
            return
        }

        codeInput.setText(scanned)
        // Places the cursor after the scanned text.
        codeInput.setSelection(scanned.length)
        Toast.makeText(fragment.requireContext(), R.string.product_code_scanned, Toast.LENGTH_SHORT).show()
        // The fragment receives the form views and the code, so it can fill the other fields from
        // the scanned code.
        fragment.lookupScannedProduct(
            secondInput, codeInput, unitInput, categoryView, priceInput, unitView, panelView, imageView, scanned
        )
    }
}
