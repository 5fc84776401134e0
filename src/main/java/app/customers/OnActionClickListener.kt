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
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope

import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText

import app.text.StringUtils
import app.currency.CurrencyFormatter
import app.model.TenderEntry

import kotlinx.coroutines.launch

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
            1 -> {
                val view1 = first as MaterialAutoCompleteTextView
                val suggestion =  second as String
                val posQuantityInput = third as TextInputEditText
                val itemSelected =  this.fragment as Ref.DoubleRef
                val addPosItemButton = dialog as MaterialButton

                // Puts the chosen suggestion into the field and closes the dropdown if it is still
                // open. PosFragment then recomputes the add button's state from the quantity field
                // and the shared unit factor.
                view1.setText(suggestion)
                if (view1.isPopupShowing) view1.dismissDropDown()
                view1.setSelection(suggestion.length) // cursor at end
                PosFragment.updateAddButton(posQuantityInput, itemSelected, addPosItemButton)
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
                    val cartViewModel = fragment.viewModel
                    val isProcessing = cartViewModel.busyFlow
                    // isProcessing blocks a second sale while one is running. It is set to true
                    // before the coroutines launch, so a repeated tap sees it at once. The dialog
                    // is dismissed whether or not a sale was started.
                    if (!isProcessing.value) {
                        if (cleanPayments.isEmpty()) {
                            cartViewModel.viewModelScope.launch {
                                cartViewModel.mutateCart { emptyList() }
                            }

                        } else {
                            isProcessing.value = true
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
            else -> throw IllegalStateException("OnActionClickListener kind $caseIndex is built by no caller (OnActionClickListenerUnbuilt keeps it)")
        }
     }

}
