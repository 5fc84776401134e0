/*
 * Handles clicks for several unrelated screens through one listener class. The caseIndex passed to
 * the constructor picks which branch of onClick runs, and the five untyped slots are cast to
 * whatever that branch needs. The branches save an edited customer, pick a POS item suggestion,
 * submit a split payment, look up purchase buckets, and clear or choose a printer. Each branch
 * reads its views and hands the work to the fragment or its view model, so the objects passed in
 * must match the casts of the chosen branch.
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

/**
 * The slots first, second, third, fragment and dialog hold different types in each case. A
 * mismatch fails with ClassCastException on click, not at construction. dialog is typed
 * KeyEvent.Callback, which views and dialogs both implement, so it can carry an AlertDialog, a
 * button, an edit text or a switch.
 */
class OnActionClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fragment: Any?,
    private val dialog: KeyEvent.Callback,
    private val caseIndex: Int
) : View.OnClickListener {

    /**
     * Builds the listener for the payment dialog. It puts the cash, UPI and card fields in the
     * first three slots in that order and fixes caseIndex to 2, which is the branch that reads
     * them that way.
     */
    constructor(
        fragment: PosFragment,
        dialog: AlertDialog,
        etCash: EditText,
        etUpi: EditText,
        etCard: EditText
    ) : this(etCash, etUpi, etCard, fragment, dialog, 2)

    override fun onClick(view: View?) {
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
            1 -> {
                val view1 = first as MaterialAutoCompleteTextView
                val suggestion =  second as String
                val posQuantityInput = third as TextInputEditText
                val itemSelected =  this.fragment as Ref.BooleanRef
                val addPosItemButton = dialog as MaterialButton

                // Puts the chosen suggestion into the field and closes the dropdown if it is still
                // open. PosFragment then recomputes the add button's state from the quantity field
                // and the shared itemSelected flag.
                view1.setText(suggestion)
                if (view1.isPopupShowing) view1.dismissDropDown()
                view1.setSelection(suggestion.length) // cursor at end
                PosFragment.updateAddItemState(posQuantityInput, itemSelected, addPosItemButton)
            }
            2 -> {

                val fragment = this.fragment as PosFragment
                val dialog = this.dialog as AlertDialog

                val etCash = first as EditText
                val etUpi = second as EditText
                val etCard = third as EditText

                // Each field is parsed on its own, and blank or unparsable text counts as 0.0.
                // Only positive amounts become tenders, in cash, UPI, card order. Example: cash
                // "200", UPI blank and card "50" give [200 CASH, 50 CARD].
                val cleanPayments = buildList<TenderEntry> {

                    val cash = StringUtils.parseAmount(etCash.text?.toString()) ?: 0.0

                    if (cash > 0)
                        add(TenderEntry(cash, "CASH"))

                    val upi = StringUtils.parseAmount(etUpi.text?.toString()) ?: 0.0
                    if (upi > 0)
                        add(TenderEntry(upi, "UPI"))

                    val card = StringUtils.parseAmount(etCard.text?.toString()) ?: 0.0
                    if (card > 0)
                        add(TenderEntry(card, "CARD"))
                }

                // If no amount is positive, nothing happens and the dialog stays open.
                if (cleanPayments.isNotEmpty()) {
                    val cartViewModel = fragment.cartViewModel
                    val isProcessing = cartViewModel.isProcessing
                    // isProcessing blocks a second sale while one is running. It is set to true
                    // before the coroutines launch, so a repeated tap sees it at once. The dialog
                    // is dismissed whether or not a sale was started.
                    if (!isProcessing.value) {
                        if (cleanPayments.isEmpty()) {
                            cartViewModel.viewModelScope.launch {
                                cartViewModel.clearItems()
                            }

                        } else {
                            isProcessing.value = true
                            cartViewModel.viewModelScope.launch {
                                cartViewModel.clearOperationError()
                            }
                            cartViewModel.viewModelScope.launch {
                                cartViewModel.completeSale(
                                    payments = cleanPayments
                                )
                            }
                        }
                    }
                    dialog.dismiss()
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
