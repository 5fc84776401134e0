/*
 * Rewrites a sale's money totals in one UPDATE, both as Double amounts and as Long paise values,
 * and sets syncStatus back to PENDING. Values are bound in column order, and the row is chosen by
 * shop id and sale id.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class SaleTotalsUpdater(
    val subtotal: Double,
    val subtotalPaise: Long,
    val taxAmount: Double,
    val taxAmountPaise: Long,
    val discountAmount: Double,
    val discountAmountPaise: Long,
    val totalAmount: Double,
    val totalAmountPaise: Long,
    val shopId: String,
    val saleId: String,
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        connection.prepare(
            """
        UPDATE sales
        SET subtotal = ?,
            subtotalPaise = ?,
            taxAmount = ?,
            taxAmountPaise = ?,
            discountAmount = ?,
            discountAmountPaise = ?,
            totalAmount = ?,
            totalAmountPaise = ?,
            syncStatus = 'PENDING'
        WHERE shopId = ? AND id = ?
        """.trimIndent()
        ).use {
            it.bindDouble(1, subtotal)
            it.bindLong(2, subtotalPaise)
            it.bindDouble(3, taxAmount)
            it.bindLong(4, taxAmountPaise)
            it.bindDouble(5, discountAmount)
            it.bindLong(6, discountAmountPaise)
            it.bindDouble(7, totalAmount)
            it.bindLong(8, totalAmountPaise)
            it.bindText(9, shopId)
            it.bindText(10, saleId)
            // One step runs the update. If no sale matches shopId and saleId, nothing changes and
            // no error is raised.
            it.step()
        }
    }
}
