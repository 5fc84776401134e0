/*
 * Records and deletes expenses for the shop of the current local session, read as the first value
 * of the license preferences flow; both calls give up when that value is null.
 */
package app.repository

import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Calendar
import java.util.UUID

class ExpenseService(
    private val expenseDao: ExpenseDao,
    internal val authRepository: AuthRepository,
) {
    @JvmName("recordExpense") // ValueContinuation (Java) calls it under this name.
    suspend fun recordExpense(
        amountAsDouble: Double,
        category: String,
        paymentSource: String,
        note: String,
    ): Result<ExpenseEntity> {
        if (amountAsDouble <= 0.0) {
            return Result.failure(IllegalArgumentException("Expense amount must be greater than zero."))
        }
        val session = authRepository.licensePreferences.first()
            ?: return Result.failure(IllegalStateException("Local session required before recording an expense."))

        // Any source other than exactly "BANK" and any category outside EXPENSE_CATEGORIES fall
        // back to CASH and OTHER.
        val validSource = if (paymentSource == "BANK") "BANK" else "CASH"
        val safeCategory = category.takeIf { it in ExpenseEntity.EXPENSE_CATEGORIES } ?: "OTHER"
        // amountPaise stores the amount in hundredths, rounded: 12.5 becomes 1250.
        val expense = ExpenseEntity(
            id = UUID.randomUUID().toString(),
            shopId = session.shopId,
            amount = amountAsDouble,
            amountPaise = Math.round(100.0 * amountAsDouble),
            category = safeCategory,
            paymentSource = validSource,
            note = note.trim(),
            createdAt = System.currentTimeMillis(),
        )

        // Insert errors come back as a failed Result instead of being thrown.
        return runCatching {
            expenseDao.insert(expense)
            expense
        }
    }

    suspend fun deleteExpense(expenseId: String) {
        val session = authRepository.licensePreferences.first() ?: return
        expenseDao.softDelete(session.shopId, expenseId)
    }

    /**
     * The signed-in shop's expenses, newest first as the DAO gives them, with today's sum and its
     * cash and bank parts (device time zone; source "BANK" is bank, any other cash), the order in
     * which ExpenseViewModel hands them to ExpensesUiState. userId picks the session whose shop
     * is read; expenses themselves belong to the shop.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun observeExpenseTotals(userId: String): Flow<ExpenseTotals> =
        authRepository.licensePreferences.flatMapLatest { session ->
            if (session == null || session.userId != userId) flowOf(ExpenseTotals(emptyList(), 0.0, 0.0, 0.0))
            else expenseDao.observeExpenses(session.shopId).map { expenses ->
                val dayStart = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                val today = expenses.filter { it.createdAt >= dayStart }
                val bank = today.filter { it.paymentSource == "BANK" }.sumOf { it.amount }
                val total = today.sumOf { it.amount }
                ExpenseTotals(expenses, total, total - bank, bank)
            }
        }
}

/** An expense list with today's total, cash and bank sums (ExpenseViewModel destructures it in this order). */
data class ExpenseTotals(
    val expenses: List<ExpenseEntity>,
    val todayTotal: Double,
    val todayCashTotal: Double,
    val todayBankTotal: Double,
)
