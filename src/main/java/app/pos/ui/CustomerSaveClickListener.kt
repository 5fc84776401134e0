/*
 * Validates the customer dialog's fields and, only when they pass, dismisses the dialog and saves
 * the customer in the view model's coroutine scope. Name and phone are trimmed. The code is
 * trimmed and upper-cased with Locale.ROOT, so the result doesn't depend on the device language.
 */
package app.pos.ui

import android.view.View
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch
import java.util.Locale

class CustomerSaveClickListener(
    private val nameInput: EditText,
    private val phoneInput: EditText,
    private val codeInput: EditText,
    private val fragment: PosFragment,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val reopen: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val name = nameInput.text?.toString()?.let { it.trim() }
            ?: ""
        val phone = phoneInput.text?.toString()?.let { it.trim() }
            ?: ""
        val code = codeInput.text?.toString()?.let {
            it.trim().uppercase(Locale.ROOT)
        } ?: ""
        // Checks stop at the first failure, which marks that field and focuses it and leaves the
        // dialog open for correction.
        if (name.isEmpty()) {
            nameInput.error = fragment.getString(R.string.customer_name)
            nameInput.requestFocus()
            return
        }
        if (!CurrencyFormatter.isValidPhone(phone)) {
            phoneInput.error = "Enter a valid phone number (7–15 digits)"
            phoneInput.requestFocus()
            return
        }
        dialog.dismiss()
        val viewModel = fragment.viewModel
        if (name.trim().isBlank()) {
            viewModel.viewModelScope.launch { viewModel.savedStateHandle["selected_customer_id"] = null }
            return
        }
        // Launched in viewModelScope, so the save keeps running after the dialog is gone. reopen
        // is passed through unchanged.
        viewModel.viewModelScope.launch { app.checkout.PosSuspendTask.RunCustomer(viewModel, name, phone, code, reopen).run(this) }
    }
}
