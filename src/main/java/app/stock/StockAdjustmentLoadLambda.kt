/*
 * Loads the product of a stock adjustment dialog and fills the dialog's views with it. Out of the
 * build: its dialog (StockAdjustmentDialog) is not in the first commit and nothing opens it.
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

/** Loads the product of a [StockAdjustmentDialog] and fills the dialog's views with it. */
class StockAdjustmentLoadLambda(
    private val dialog: StockAdjustmentDialog,
    private val productId: String,
    private val nameView: TextView,
    private val quantityLayout: TextInputLayout,
    private val stockView: TextView,
    private val priceView: TextView,
    private val imageView: ImageView,
    private val costInput: TextInputEditText,
    private val quantityInput: TextInputEditText,
    private val summaryView: TextView,
    private val resultView: TextView,
    private val differenceView: TextView,
    private val costView: TextView,
    private val totalView: TextView,
    private val confirmButton: MaterialButton,
    private val updateCostCheckBox: MaterialCheckBox,
    private val modeToggleGroup: MaterialButtonToggleGroup,
    private val reasonView: AutoCompleteTextView,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val product = dialog.productRepository.getProductById(productId)
        // A missing product shows a toast and closes the dialog, and nothing else is filled in.
        if (product == null) {
            Toast.makeText(dialog.context, "Product not found", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            val stock = product.stockQuantity
            // Both values are stored on the dialog before updatePreview, which is passed the
            // dialog.
            dialog.selectedProduct = product
            dialog.currentStock = stock
            nameView.text = product.name
            var unit = product.unit
            if (unit.isBlank()) {
                // A blank unit falls back to "units" for the suffix and the stock label.
                unit = "units"
            }
            quantityLayout.suffixText = " $unit"
            // Whole quantities are shown without a decimal part
            val stockText = if (stock % 1.0 == 0.0) stock.toLong().toString() else stock.toString()
            stockView.text = "$stockText $unit"
            priceView.text = CurrencyFormatter.format(product.price)
            loadProductImage(imageView, product.imagePath, false)
            val cost = product.costPrice
            // Only a positive cost is prefilled, so zero leaves the field empty.
            if (cost > 0.0) {
                costInput.setText(cost.toString())
            }
            StockAdjustmentDialog.updatePreview(
                quantityInput, costInput, dialog, summaryView, resultView, differenceView, costView, totalView,
                confirmButton, updateCostCheckBox, modeToggleGroup
            )
            // Suggestions load in a separate coroutine, so this method returns without waiting for
            // them.
            scope.launch { dialog.loadSuggestions(reasonView) }
        }
    }
}
