/*
 * Draws the product edit view model's state into the product form, one state at a time. In edit
 * mode the loaded product fills the form once, before the form baseline is taken. A message ends
 * the save in progress: a missing name is shown on the name field, anything else as a toast. A
 * saved product closes the draft and leaves the screen. Messages and the saved product are
 * cleared from the state once shown. The view arguments come in the order the form hands them
 * through FragmentCollectorSuspend: voice names, name, SKU, barcode, price, purchase price, stock,
 * unit options, unit, category, brand, status, photo.
 */
package app.stock

import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import utils.ProductUtils

class ScreenStateBlock(
    private val scope: CoroutineScope,
    private val fragment: ProductEditFragment,
    private val voiceNamesField: EditText,
    private val nameField: EditText,
    private val skuField: EditText,
    private val barcodeField: EditText,
    private val priceField: EditText,
    private val purchasePriceField: EditText,
    private val stockField: EditText,
    private val unitOptions: List<*>,
    private val unitView: AutoCompleteTextView,
    private val categoryView: AutoCompleteTextView,
    private val brandField: EditText,
    private val statusView: AutoCompleteTextView,
    private val photoView: ImageView,
) : suspend (ProductEditUiState) -> Unit {

    override suspend fun invoke(state: ProductEditUiState) {
        val product = state.product
        if (product != null && fragment.productId != null && fragment.formBaseline == null) {
            fragment.isInitializing = true
            nameField.setText(product.name)
            skuField.setText(product.sku)
            barcodeField.setText(product.barcode)
            priceField.setText(CurrencyFormatter.formatNumber3(product.price, "", ""))
            purchasePriceField.setText(if (product.purchasePrice > 0.0) CurrencyFormatter.formatNumber3(product.purchasePrice, "", "") else "")
            stockField.setText(if (product.stockQuantity % 1.0 == 0.0) product.stockQuantity.toLong().toString() else product.stockQuantity.toString())
            val unit = unitOptions.filterIsInstance<MeasurementOption>().let { options -> options.find { it.code == product.measurementUnit } ?: options.firstOrNull() }
            if (unit != null) unitView.setText(unit.label, false)
            categoryView.setText(product.category, false)
            brandField.setText(product.brand)
            statusView.setText(if (product.isActive) "Active" else "Inactive", false)
            fragment.currentImagePath = product.imagePath
            ProductUtils.loadImage(photoView, product.imagePath, false)
            fragment.loadedUpdatedAt = product.updatedAt
            fragment.formBaseline = fragment.readFormState()
            fragment.isInitializing = false
        }

        val message = state.message
        if (message != null) {
            fragment.isSaving = false
            fragment.viewModel.mutableState.value = fragment.viewModel.mutableState.value.copy(message = null)
            if (message == "__product_name_required__") {
                nameField.error = fragment.getString(R.string.product_name_required)
                nameField.requestFocus()
            } else if (fragment.isAdded) {
                val text = if (message == "__product_save_failed__") fragment.getString(R.string.product_save_failed) else message
                Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_LONG).show()
            }
        }

        val saved = state.savedProduct
        if (saved != null) {
            fragment.viewModel.mutableState.value = fragment.viewModel.mutableState.value.copy(savedProduct = null)
            fragment.draftClosed = true
            val shopId = fragment.resolveShopId().ifBlank { saved.shopId }
            if (shopId.isNotBlank()) fragment.productDraftPreferences.clear(shopId, fragment.productId)
            if (fragment.isAdded) {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.product_saved, saved.name), Toast.LENGTH_SHORT).show()
                fragment.findNavController().popBackStack()
            }
        }
    }
}
