/*
 * Serves as one click listener for three unrelated screens, using six untyped slots that each
 * branch casts to what it expects, so a caller passing the wrong order fails with a
 * ClassCastException on click. Type 0 validates a typed quantity and adds it to the cart. Type 1
 * starts a premium plan purchase. Any other type reads the printer form and starts a test print.
 */
package app.pos.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog as SelectionDialog
import app.menu.PaymentUtils
import app.settings.ui.PrinterSetupLauncher
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.regex.Pattern

class ClickActionListener(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: Any?, val sixth: Any?, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val edtQty = first as TextInputEditText
                val tilQty = second as TextInputLayout
                val fragment = third as PosFragment
                val isWeightProduct = fourth as Ref.BooleanRef
                val product = fifth as ProductEntity
                val dialog = sixth as SelectionDialog
                
                val text = edtQty.text?.toString()?.trim().orEmpty()
                // The text must be digits with an optional one to three decimals after a dot or
                // comma, for example 12, 1.5 or 0,250; an empty field fails here with the same
                // message.
                if (text.isEmpty() || !Pattern.compile("^\\d+([.,]\\d{1,3})?$").matcher(text).matches()) {
                    tilQty.error = "Invalid quantity format"
                    return
                }
                
                val parsed = CurrencyFormatter.parseAmount(text)
                // This separate check catches a zero such as 0 or 0.000, and a text that
                // parseAmount rejects, which the format check lets through.
                if (parsed == null || parsed <= 0) {
                    tilQty.error = fragment.getString(R.string.weight_quantity_required)
                    return
                }
                
                tilQty.error = null
                
                // Weighed input is rounded to a whole number and scaled down by 1000
                val quantityToAdd = if (isWeightProduct.element) {
                    // For example, 250 becomes rint(250.0) / 1000 = 0.25, and 1.5 becomes 2 / 1000
                    // = 0.002.
                    Math.rint(parsed / 1_000.0 * 1_000.0) / 1_000.0
                } else {
                    parsed
                }
                
                val stockQuantity = product.stockQuantity
                // The 0.0001 margin absorbs floating-point error: with stock 2.0, a quantity of
                // 2.00005 still passes, but 2.001 is rejected.
                if (quantityToAdd > stockQuantity + 0.0001) {
                    tilQty.error = fragment.getString(R.string.weight_quantity_stock_limit, PaymentUtils.formatQuantity(stockQuantity, product.measurementUnit))
                    return
                }
                
                // isWeightInput is always true here, even for products that are not weighed.
                fragment.viewModel.addItem(product, quantityToAdd)
                dialog.dismiss()
            }
            // Type 1 (premium plan) stands in ClickActionListenerUnbuilt.kt, out of the build.
            1 -> throw IllegalStateException("ClickActionListener type 1")
            else -> {
                val group = first as RadioGroup
                val sizeOptions = second as List<*>
                val spinner = third as Spinner
                val edtHost = fourth as EditText
                val edtPort = fifth as EditText
                val fragment = sixth as PrinterSetupFragment
                
                // Any selection other than network or USB, including none, falls back to
                // Bluetooth.
                val type = when (group.checkedRadioButtonId) {
                    R.id.radio_kitchen_printer_network -> "NETWORK"
                    R.id.radio_kitchen_printer_usb -> "USB"
                    else -> "BLUETOOTH"
                }
                
                // getOrNull covers an out-of-range spinner position, including no selection. In
                // that case the size defaults to 58.
                val paperSize = sizeOptions.getOrNull(spinner.selectedItemPosition) as Int? ?: 58
                val address = edtHost.textOf()
                // A blank or non-numeric port defaults to 9100.
                val port = edtPort.text.toString().trim().toIntOrNull() ?: 9100
                
                // Bluetooth first asks for permission and runs the setup launcher only after that.
                // Network and USB start the test print on the view model's scope right away.
                if (type == "BLUETOOTH") {
                    fragment.requestBluetoothPermissionThen(PrinterSetupLauncher(fragment, type, paperSize, address, port))
                } else {
                    val viewModel = fragment.viewModel
                    viewModel.testKitchenPrint(type, paperSize, "", address, port)
                }
            }
        }
    }
}

/** The field's text without surrounding blanks. */
private fun EditText.textOf(): String = text.toString().trim()
