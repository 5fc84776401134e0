/*
 * Handles clicks from several dialogs in one DialogInterface.OnClickListener. Four untyped slots
 * hold the values, and kind decides what each slot means. The secondary constructors fill the
 * slots in a fixed order for kinds 0 to 2, and each branch of onClick casts them back from the
 * same positions. Kinds 3 and above have no secondary constructor, so they must be built with the
 * primary one, in the slot order their branch expects. Every branch reads the dialog inputs only
 * at click time, then passes the result to navigation, saved state, a view model coroutine or the
 * fragment.
 */
package app.auth

import android.content.DialogInterface
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.repository.RefundChoiceRequiredException
import app.repository.RefundTender
import app.saledetail.SaleDetailCallback
import app.text.StringUtils
import app.util.inputText
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

class DialogClickListener3(
    val primary: Any,
    val secondary: Any,
    val tertiary: Any,
    val quaternary: Any,
    val kind: Int,
) : DialogInterface.OnClickListener {

    /**
     * Fills the slots for kind 0 as state, email input, password input and fragment.
     */
    constructor(
        state: RegisterUiState,
        emailInput: EditText,
        passwordInput: EditText,
        scope: CoroutineScope,
        fragment: RegisterFragment,
    ) : this(state, emailInput, passwordInput, fragment, 0)

    /**
     * Stores the toggle group first and the amount input second, the reverse of the argument
     * order, to match the casts in branch 1.
     */
    constructor(amountInput: EditText, toggleGroup: MaterialButtonToggleGroup, pctChip: MaterialButton, fragment: PosFragment) :
        this(toggleGroup, amountInput, pctChip, fragment, 1)

    /**
     * Kind 2 keeps the fragment in the first slot and the sale id in the last.
     */
    constructor(nameInput: EditText, phoneInput: EditText, fragment: SaleDetailFragment, saleId: String) :
        this(fragment, nameInput, phoneInput, saleId, 2)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val state = primary as RegisterUiState
                val emailInput = secondary as EditText
                val passwordInput = tertiary as EditText
                val fragment = quaternary as RegisterFragment
                // The click does nothing until verification is complete.
                if (state.verificationComplete) {
                    // The email is lowercased with Locale.ROOT, so the result does not depend on
                    // the device language. The password is passed exactly as typed, without
                    // trimming.
                    val email = emailInput.inputText().lowercase(Locale.ROOT)
                    val pass = passwordInput.text.toString()
                    // Hand the new credentials back to the previous screen, then leave.
                    runCatching {
                        // runCatching absorbs any failure, such as findNavController throwing when
                        // no NavController is found, so a failed hand-off leaves the user on this
                        // screen. A missing previous entry skips both writes but still pops.
                        fragment.findNavController().apply {
                            previousBackStackEntry?.savedStateHandle?.set("registeredEmail", email)
                            previousBackStackEntry?.savedStateHandle?.set("registeredPassword", pass)
                            popBackStack()
                        }
                    }
                }
            }
            1 -> {
                val amountInput = secondary as EditText
                val toggleGroup = primary as MaterialButtonToggleGroup
                val pctChip = tertiary as MaterialButton
                val fragment = quaternary as PosFragment
                // Text that does not parse counts as 0.0, which clears the discount below.
                val amount = StringUtils.parseAmount(amountInput.text?.toString()) ?: 0.0
                // The checked button sets the type: percent when the percent chip is checked, flat
                // otherwise.
                if (toggleGroup.checkedButtonId == pctChip.id) {
                    val viewModel = fragment.viewModel
                    // A zero or negative amount removes the ad hoc discount. A positive percent is
                    // capped at 100, so 150 is stored as 100.0 while 40 stays 40.0.
                    with(viewModel.savedStateHandle) {
                        if (amount <= 0.0) {
                            viewModel.clearAdhocDiscount()
                        } else {
                            set("adhoc_discount_type", "PERCENT")
                            set("adhoc_discount_value", if (amount > 100.0) 100.0 else amount)
                        }
                    }
                } else {
                    val viewModel = fragment.viewModel
                    // Flat amounts are stored as entered, with no upper cap.
                    with(viewModel.savedStateHandle) {
                        if (amount <= 0.0) {
                            viewModel.clearAdhocDiscount()
                        } else {
                            set("adhoc_discount_type", "FLAT")
                            set("adhoc_discount_value", amount)
                        }
                    }
                }
            }
            2 -> {
                val nameInput = secondary as EditText
                val phoneInput = tertiary as EditText
                val fragment = primary as SaleDetailFragment
                val saleId = quaternary as String
                val name = (nameInput.text?.toString() ?: "").trim()
                val phone = (phoneInput.text?.toString() ?: "").trim()
                // A blank name means nothing is saved; the phone may be empty and is passed as is.
                if (!name.isBlank()) {
                    val viewModel = fragment.viewModel
                    val callback = SaleDetailCallback(fragment, saleId, 1)
                    // The save runs in the view model's scope, so it outlives the dialog and the
                    // fragment view, and it stops only when the view model is cleared.
                    viewModel.viewModelScope.launch {
                        // The new customer goes to the callback, which offers to attach it to the sale.
                        callback(viewModel.customerLedgerRepository.addCustomer(null, name, phone, ""))
                    }
                }
            }
            // The which argument is the tapped list position, so options must be in the same order
            // as the items shown. The first element of the chosen pair becomes the tender's
            // string, and the amount comes from the exception that asked for the choice.
            3 -> {
                val fragment = primary as SaleDetailFragment
                val saleId = secondary as String
                val options = tertiary as List<*>
                val request = quaternary as RefundChoiceRequiredException
                fragment.submitRefund(saleId, RefundTender((options[which] as Pair<*, *>).first as String, request.amount))
            }
        }
    }
}
