/*
 * Room row for one shop expense, holding a Double amount beside an optional paise amount and an
 * optional purchase link.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val amount: Double,
    val amountPaise: Long?,
    val category: String,
    val paymentSource: String,
    val note: String,
    val createdAt: Long,
    val syncStatus: String = "PENDING",
    val purchaseId: String? = null
) {
    companion object {
        /**
         * These are fixed category codes, but category is a plain String, so the table itself
         * accepts any value.
         */
        val EXPENSE_CATEGORIES = listOf("TEA_SNACKS", "SUPPLIER", "UTILITIES", "STAFF_ADVANCE", "RENT", "OTHER")
    }
}
