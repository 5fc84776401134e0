/*
 * OUT OF THE BUILD (README names it): the kinds of app.customers.OnActionClickListener that no file
 * builds (0: customer edit, 3: purchase buckets, 4 and the rest: printer picks). Kept as they stood.
 */
package app.customers

import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.printer.PrinterDeviceOption
import app.util2.StringUtils
import app.currency.CurrencyFormatter
import app.model.TenderEntry
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class OnActionClickListenerUnbuilt(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fragment: Any?,
    private val dialog: KeyEvent.Callback,
    private val caseIndex: Int
) {
    fun onClick(view: View?) {
         when (caseIndex) {
            0 -> {
                val nameInput = first as EditText
                val phoneInput = second as EditText
                val noteInput = third as EditText
                val fragment = this.fragment as CustomerDetailFragment
                val dialog = this.dialog as AlertDialog

                 // Name and phone are trimmed, and a null text becomes an empty string, so an
                 // untouched name field fails the check below.
                 val newName = nameInput.text?.toString()?.trim() ?: ""
                val newPhone = phoneInput.text?.toString()?.trim() ?: ""
                // The note is also uppercased with Locale.ROOT, so the result does not depend on
                // the device language.
                val newNote = noteInput.text?.toString()
                    ?.trim()
                    ?.uppercase(Locale.ROOT) ?: ""

                 // The checks run in order and stop at the first failure. That field gets the
                 // error and the focus, and the dialog stays open for correction.
                 if (newName.isEmpty()) {
                    nameInput.error = fragment.getString(R.string.customer_name)
                     nameInput.requestFocus()
                } else if (!CurrencyFormatter.isValidPhone(newPhone)) {
                    phoneInput.error = "Enter a valid phone number (7–15 digits)"
                    phoneInput.requestFocus()
                } else {
                     // Only valid input reaches this point. The dialog closes and the toast
                     // appears without waiting for the launched update to finish.
                     dialog.dismiss()
                    val viewModel = fragment.viewModel
                    viewModel.viewModelScope.launch {
                        viewModel.updateCustomer(newName, newPhone, newNote)
                    }
                     Toast.makeText(fragment.requireContext(), "Customer updated", Toast.LENGTH_SHORT).show()
                 }
             }
            3 -> {
                 val fragment = first as PurchaseEntryFragment
                 val categoryDropdown = second as AutoCompleteTextView
                 val manualBucketInput = third as TextInputEditText
                 val bucketInputLayout = this.fragment as TextInputLayout
                 val rateInput = dialog as TextInputEditText

                // Runs the lookup in the view's lifecycle scope, so it is cancelled if the
                // fragment's view is destroyed first.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.getRealBucketIdsForCategory(categoryDropdown, manualBucketInput, bucketInputLayout, rateInput)
                }
            }
            4 -> {

                    val fragment = first as PrinterSetupFragment
                    val selectedPrinterId = second as Ref.ObjectRef<String?>
                    val statusText = third as TextView
                    val hideTotalsSwitch = this.fragment as SwitchCompat
                    val autoPrintSwitch = dialog as SwitchCompat

                    // Make sure _uiState has this value too
                    val uiState = fragment.viewModel._uiState
                    // If settings have not loaded, the state is left as it is, but the shared id,
                    // the status text and the switches below are still reset.
                    val settings = uiState.value.settings
                    if (settings != null) {
                        uiState.value = uiState.value.copy(
                            settings = settings.copy(
                                printerType = "NONE",
                                printerAddress = "",
                                printerName = null,
                                printerModel = null,
                                defaultPrinterId = null
                            )
                        )
                    }

                    // "NONE" is the value stored both as printerType and as the shared selected id
                    // when no printer is chosen.
                    selectedPrinterId.element = "NONE"
                    statusText.text = fragment.getString(R.string.no_printer_selected)
                    hideTotalsSwitch.isChecked = false
                    autoPrintSwitch.isChecked = false
            }
            else -> {
                val selectedPrinter = first as PrinterDeviceOption?
                 val fragment = second as PrinterSetupFragment
                 val selectedPrinterId = third as Ref.ObjectRef<String?>
                val statusText =  this.fragment as TextView
                val hideTotalsSwitch = dialog as SwitchCompat

                // A null option changes nothing. Otherwise the view model is told first, then the
                // shared id holder and the status text take the option's id, and the switch is
                // updated from the option's name.
                if (selectedPrinter != null) {
                    val printerIdentifier = selectedPrinter.name
                    fragment.viewModel.selectPrinter(selectedPrinter)
                    val printerId = selectedPrinter.id
                    selectedPrinterId.element = printerId
                    statusText.text = fragment.formatPrinterStatus(printerIdentifier, printerId)
                    fragment.updatePrinterSwitch(hideTotalsSwitch, printerIdentifier)
                }

            }
        }
     }
}
