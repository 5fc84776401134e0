/*
 * Checks six money tables for rows where the REAL value, scaled by 100 and rounded, differs from
 * its INTEGER twin by more than one, and logs a warning naming the table and count. It only reads
 * and logs, and changes no rows.
 */
package app.database

import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.room.RoomDatabase

/**
 * Turns foreign key enforcement on, then logs how many rows disagree between each
 * legacy REAL (double rupee) money column and its INTEGER (paise) twin, so the
 * discrepancy appears in logcat.
 */
internal class MoneyTwinAudit : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.execSQL("PRAGMA foreign_keys=ON")
        // Rows with a NULL twin are left out. A difference of one is tolerated: price 12.34 rounds
        // to 1234, so pricePaise 1235 passes but 1236 is counted.
        val pairs = listOf(
            "products" to "pricePaise IS NOT NULL AND ABS(ROUND(price * 100) - pricePaise) > 1",
            "sale_items" to "unitPricePaise IS NOT NULL AND ABS(ROUND(unitPrice * 100) - unitPricePaise) > 1",
            "sale_payments" to "amountPaise IS NOT NULL AND ABS(ROUND(amount * 100) - amountPaise) > 1",
            "expenses" to "amountPaise IS NOT NULL AND ABS(ROUND(amount * 100) - amountPaise) > 1",
            "purchases" to "totalAmountPaise IS NOT NULL AND ABS(ROUND(totalAmount * 100) - totalAmountPaise) > 1",
            "purchase_items" to "unitCostPaise IS NOT NULL AND ABS(ROUND(unitCost * 100) - unitCostPaise) > 1",
        )
        for ((table, where) in pairs) {
            try {
                // Table names and conditions come only from the fixed list above. COUNT(*) always
                // yields one row, so a count of zero simply logs nothing.
                db.query("SELECT COUNT(*) FROM $table WHERE $where").use { cursor ->
                    if (cursor.moveToFirst()) {
                        val mismatches = cursor.getLong(0)
                        if (mismatches > 0) {
                            Log.w("MoneyTwinAudit", "Money twin discrepancy in $table: $mismatches row(s) disagree with double column")
                        }
                    }
                }
            } catch (e: Exception) {
                // Best-effort: a table that cannot be queried is skipped.
            }
        }
    }
}
