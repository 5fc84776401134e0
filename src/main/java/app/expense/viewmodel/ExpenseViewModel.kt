/*
 * Publishes expense totals for the current user as UI state and signals collectors after an
 * expense is removed. uiState chains the auth user id into a per-user totals stream, and
 * removeExpense pairs an outcome message with a refresh event.
 */
package app.expense.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.repository.ExpenseService

@OptIn(ExperimentalCoroutinesApi::class)
class ExpenseViewModel(
    val expenseRepository: ExpenseService
) : ViewModel() {

    /**
     * Null ids are skipped, and flatMapLatest cancels the old user's totals when the id changes.
     * Collectors see an empty list and zero sums until data arrives.
     */
    val uiState: StateFlow<ExpensesUiState> = expenseRepository.authRepository.observeUserId()
        .filterNotNull()
        .flatMapLatest { userId ->
            expenseRepository.observeExpenseTotals(userId)
        }.map { (expenses, monthExpense, todayExpense, yearExpense) ->
            ExpensesUiState(expenses, monthExpense, todayExpense, yearExpense)
        }
        .flowOn(Dispatchers.Default)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = ExpensesUiState(emptyList(), 0.0, 0.0, 0.0)
        )

    /** The shop's expenses as the expenses screen lists them. */
    val expenses: Flow<List<ExpenseEntity>> = uiState.map { it.expenses }

    /** One-shot messages (string resource ids) for the screen to show. */
    val _messages = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val messages: SharedFlow<Int> = _messages.asSharedFlow()

    fun showMessage(messageRes: Int) {
        _messages.tryEmit(messageRes)
    }

    val _refreshEvents = MutableSharedFlow<Unit>()
    val refreshFlow: SharedFlow<Unit> = _refreshEvents.asSharedFlow()


    fun removeExpense(expense: Int) {
        viewModelScope.launch {

            // expense is the string resource of the outcome the add task reports.
            _messages.emit(expense)
            // Sent after the message. With no
            // replay, only collectors active at that moment receive the event.
            _refreshEvents.emit(Unit)

        }
    }

    fun deleteExpense(expense: ExpenseEntity) {
        viewModelScope.launch {
            expenseRepository.deleteExpense(expense.id)
            _refreshEvents.emit(Unit)
        }
    }

    /** Records an expense; the repository turns an unknown category into OTHER and any source but BANK into CASH. */
    fun addExpense(description: String, amount: Double, paymentMethod: String, category: String) {
        viewModelScope.launch {
            expenseRepository.recordExpense(amount, category, paymentMethod, description)
        }
    }
}
