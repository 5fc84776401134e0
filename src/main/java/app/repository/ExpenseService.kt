/*
 * Records and deletes expenses for the shop of the current local session, read as the first value
 * of the license preferences flow; both calls give up when that value is null.
 */
package app.repository

import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.first
import java.util.UUID

class ExpenseService(
    private val expenseDao: ExpenseDao,
    private val authRepository: AuthRepository,
) {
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
}
