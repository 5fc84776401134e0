/*
 * The add-expense dialog's save task (SaveExpenseClickListener launches it in the view model's
 * scope): records the amount, category, cash/bank source and note through the view model.
 */
package handlers

import app.expense.viewmodel.ExpenseViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class AddExpenseTask(
    val viewModel: ExpenseViewModel,
    val amount: Double,
    val category: String,
    val paymentSource: String,
    val note: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.addExpense(note, amount, paymentSource, category)
    }
}
