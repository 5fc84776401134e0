/*
 * Fills empty product-edit fields from a scanned code, first from a structured payload parsed out
 * of the code and otherwise from a master catalog looked up by barcode. The payload path returns
 * early and never reaches the catalog. The catalog path fills only the fields the user left blank,
 * except the unit, which is always overwritten. A catalog image is loaded on the IO dispatcher
 * only when no photo is set yet, and a toast plus a haptic tap confirm the fill.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R
import app.menu.PaymentUtils
import app.currency.CurrencyFormatter
import common.BackgroundTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductAutofillAction(rawCode: String, etBarcode: EditText, etName: EditText, etBrand: EditText, etCategory: AutoCompleteTextView, etPrice: EditText, etUnit: AutoCompleteTextView, fragment: ProductEditFragment, view: View, ivPhoto: ImageView) {
    val parsedPayload = PaymentUtils.parseProductQr(rawCode)
    val cleanCode = parsedPayload.name
    if (parsedPayload.isSmartQr && cleanCode.isNotBlank()) {
        // The barcode field is rewritten only when it differs from the parsed barcode, so an
        // identical value is left untouched.
        if (etBarcode.text?.toString() != parsedPayload.barcode) etBarcode.setText(parsedPayload.barcode)
        if (etName.text.isNullOrBlank()) etName.setText(cleanCode)
        if (etBrand.text.isNullOrBlank() && parsedPayload.brand.isNotBlank()) etBrand.setText(parsedPayload.brand)
        if (etCategory.text.isNullOrBlank() && parsedPayload.category.isNotBlank()) etCategory.setText(parsedPayload.category, false)
        if (etPrice.text.isNullOrBlank() && parsedPayload.price > 0) etPrice.setText(CurrencyFormatter.formatNumber3(parsedPayload.price, "", ""))
        // Any unit other than exactly "KG", including an empty one, maps to the piece unit.
        if (parsedPayload.unit == "KG") etUnit.setText(fragment.getString(R.string.measurement_unit_kg), false) else etUnit.setText(fragment.getString(R.string.measurement_unit_piece), false)
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.fmcg_catalog_autofilled, cleanCode), Toast.LENGTH_SHORT).show()
        // Haptic feedback is best-effort: any exception from it is swallowed so the autofill still
        // completes.
        try { view.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP) } catch (_: Exception) {}
        return
    }
    // A barcode with no catalog match ends the call silently and leaves every field as it was.
    val masterProduct = fragment.viewModel.masterCatalogRepository.findByBarcode(parsedPayload.barcode) ?: return

    val categoryName = masterProduct.category
    val brandName = masterProduct.brand
    // Tracks whether name, brand, category or price was filled; the unit and the image never count
    // toward the confirmation toast.
    var autofilled = false

    if (etName.text.isNullOrBlank()) {
        etName.setText(masterProduct.name)
        autofilled = true
    }
    if (etBrand.text.isNullOrBlank() && brandName.isNotBlank()) {
        etBrand.setText(brandName)
        autofilled = true
    }
    if (etCategory.text.isNullOrBlank() && categoryName.isNotBlank()) {
        etCategory.setText(categoryName, false)
        autofilled = true
    }
    // A zero or negative MRP counts as missing and leaves the price empty.
    if (etPrice.text.isNullOrBlank() && masterProduct.mrp > 0.0) {
        etPrice.setText(CurrencyFormatter.formatNumber3(masterProduct.mrp, "", ""))
        autofilled = true
    }
    if (masterProduct.measurementUnit == "KG") etUnit.setText(fragment.getString(R.string.measurement_unit_kg), false) else etUnit.setText(fragment.getString(R.string.measurement_unit_piece), false)

    // Only pull the catalog image when the user has not picked a photo yet
    val imageUrl = masterProduct.imageUrl
    if (!imageUrl.isNullOrBlank() && fragment.currentImagePath.isNullOrBlank()) {
        withContext(Dispatchers.IO) {
            BackgroundTask(imageUrl, fragment, ivPhoto, null, 23).invoke(this)
        }
    }
    if (autofilled) {
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.fmcg_catalog_autofilled, masterProduct.name), Toast.LENGTH_SHORT).show()
        try { view.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP) } catch (_: Exception) {}
    }
}
