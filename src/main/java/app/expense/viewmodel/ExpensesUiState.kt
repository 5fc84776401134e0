/*
 * Snapshot of the expenses screen: its rows plus today's overall, cash and bank totals.
 */
package app.expense.viewmodel

import com.oblelin.datafleepos.data.local.entity.ExpenseEntity

data class ExpensesUiState(
    val expenses: List<ExpenseEntity>,
    val todayTotal: Double,
    val todayCashTotal: Double,
    val todayBankTotal: Double,
)
