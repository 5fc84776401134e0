/*
 * Runs when Save is tapped in the add-expense dialog. It reads the amount, category, source and
 * note from the dialog's views, rejects non-positive amounts with a message, and otherwise
 * launches AddExpenseTask in the view model's scope.
 */
package app.expense.viewmodel

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import app.currency.CurrencyFormatter
import handlers.AddExpenseTask
import kotlinx.coroutines.launch

class SaveExpenseClickListener(
    val amountInput: EditText,
    val categorySpinner: Spinner,
    val sourceGroup: MaterialButtonToggleGroup,
    val bankButton: MaterialButton,
    val fragment: ExpensesFragment,
    val noteInput: EditText,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Empty or unparseable text becomes 0.0, which the amount check below rejects.
        val amount = CurrencyFormatter.parseAmount(amountInput.text?.toString()) ?: 0.0
        // A position of -1 (nothing selected) or out of range saves OTHER.
        val category = ExpenseEntity.EXPENSE_CATEGORIES.getOrElse(categorySpinner.selectedItemPosition) {
            "OTHER"
        }
        // Any state other than the bank button being checked, including none checked, saves CASH.
        val paymentSource = if (sourceGroup.checkedButtonId == bankButton.id) {
            "BANK"
        } else {
            "CASH"
        }
        val viewModel = fragment.viewModel
        val note = noteInput.text?.toString().orEmpty()
        // A zero or negative amount only shows a message, and nothing is saved.
        if (amount <= 0.0) {
            viewModel.showMessage(R.string.expenses_amount_required)
            return
        }
        // The task runs in viewModelScope, so it is tied to the view model rather than to this
        // dialog.
        viewModel.viewModelScope.launch(
            block = AddExpenseTask(viewModel, amount, category, paymentSource, note, null),
        )
    }
}
