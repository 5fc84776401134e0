/*
 * Describes a cash-drawer shift stored in cash_shifts, one row per id, with separate indexes on
 * shopId and on status. Amounts appear both as Double columns and as optional Long paise columns.
 * A newly opened shift leaves the closing fields null until withClosedStatus fills them.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "cash_shifts",
    indices = [Index("shopId"), Index("status")],
)
data class CashShiftEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val openedAt: Long,
    val openingFloat: Double,
    val openingFloatPaise: Long? = null,
    val closedAt: Long? = null,
    val cashSales: Double? = null,
    val cashExpenses: Double? = null,
    val expectedCash: Double? = null,
    val countedCash: Double? = null,
    val countedCashPaise: Long? = null,
    val status: String,
    val cashierId: String,
    val note: String,
    val createdAt: Long,
    val syncStatus: String,
) {
    companion object {
        /**
         * Returns a copy with the closing figures replaced, status set to CLOSED and syncStatus
         * set to PENDING. The id, shop, cashier, note, opening values and createdAt are kept.
         * Arguments are stored exactly as given, so a null closedAt or amount stays null. The
         * Double and paise values are not derived from each other.
         */
        fun withClosedStatus(
            entity: CashShiftEntity,
            closedAt: Long?,
            cashSales: Double?,
            cashExpenses: Double?,
            expectedCash: Double?,
            countedCash: Double?,
            countedCashPaise: Long?,
        ): CashShiftEntity {
            return entity.copy(
                closedAt = closedAt,
                cashSales = cashSales,
                cashExpenses = cashExpenses,
                expectedCash = expectedCash,
                countedCash = countedCash,
                countedCashPaise = countedCashPaise,
                status = "CLOSED",
                syncStatus = "PENDING",
            )
        }
    }
}
