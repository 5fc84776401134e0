/*
 * Runs ExpenseViewModel over an ExpenseService backed by the graph's expense DAO for shop
 * "shop-exp". The test starts a uiState collector first, adds two expenses, waits until both are
 * listed, then deletes one and checks that today's total drops by its amount.
 */
package app.expense.viewmodel

import androidx.lifecycle.viewModelScope
import app.repository.ExpenseService
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The expenses screen's view model over the app's database: recording expenses and today's total. */
@RunWith(RobolectricTestRunner::class)
class ExpenseViewModelTest {
    private val graph = RepositoryGraph("shop-exp")
    private val vm = ExpenseViewModel(ExpenseService(graph.database.expenseDao(), graph.authRepository))

    @After
    fun close() = graph.close()

    @Test
    fun recordedExpensesAreListedAndTotalledAndADeletedOneLeavesTheTotal() {
        // A running collector keeps uiState following the database while the test polls its value.
        vm.viewModelScope.launch { vm.uiState.collect { } }
        vm.addExpense("Milk", 10.0, "CASH", "TEA_SNACKS")
        vm.addExpense("Rent share", 5.5, "BANK", "RENT")
        // Waits until both inserts appear; the total is 10.0 + 5.5 = 15.5.
        val state = awaitOnMainLooper { vm.uiState.value.takeIf { it.expenses.size == 2 } }
        assertEquals(15.5, state.todayTotal, 0.001)
        assertEquals(setOf("TEA_SNACKS", "RENT"), state.expenses.map { it.category }.toSet())

        // Removing the 5.5 rent expense leaves 15.5 − 5.5 = 10.0.
        vm.deleteExpense(state.expenses.single { it.category == "RENT" })
        val after = awaitOnMainLooper { vm.uiState.value.takeIf { it.expenses.size == 1 } }
        assertEquals(10.0, after.todayTotal, 0.001)
    }
}
