/*
 * Holds one schema migration whose work is chosen by a constructor flag rather than by its version
 * range. Every statement checks before it acts, so running it on a database that already has some
 * of the changes only adds what is absent. Variant 0 touches products only. Any other variant
 * first extends settings and sales, then creates the customer and ledger tables with their
 * indexes.
 */
package app.database

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.room.migration.Migration
import app.database.SchemaMigrations.addColumnIfMissing

/**
 * Idempotent one-step migrations. [variant] 0 adds products.imagePath; any other
 * value adds the settings/sales columns and the customers and customer ledger
 * tables. Columns are only added when missing and tables and indexes use
 * IF NOT EXISTS, so replaying a step is harmless.
 */
internal class ColumnAddMigration(start: Int, end: Int, private val variant: Int) : Migration(start, end) {
    override fun migrate(db: SupportSQLiteDatabase) {
        if (variant == 0) {
            // The default is required so that products rows already present get an empty string
            // and do not break NOT NULL.
            addColumnIfMissing(db, "products", "imagePath", "TEXT NOT NULL DEFAULT ''")
        } else {
            addColumnIfMissing(db, "settings", "gstin", "TEXT NOT NULL DEFAULT ''")
            // This is left nullable with no default, so existing sales get NULL, meaning no
            // customer.
            addColumnIfMissing(db, "sales", "customerId", "TEXT")
            // Sales made before this column existed are read as 'PAID'.
            addColumnIfMissing(db, "sales", "paymentStatus", "TEXT NOT NULL DEFAULT 'PAID'")
            // New customer rows start active (1) with syncStatus 'PENDING'.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS customers (
                    id TEXT NOT NULL PRIMARY KEY,
                    shopId TEXT NOT NULL,
                    name TEXT NOT NULL,
                    phone TEXT NOT NULL DEFAULT '',
                    isActive INTEGER NOT NULL DEFAULT 1,
                    createdAt INTEGER NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    syncStatus TEXT NOT NULL DEFAULT 'PENDING'
                )
            """.trimIndent(),
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS index_customers_shopId ON customers(shopId)")
            // Ledger amounts are stored as REAL, not as an INTEGER paise twin.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS customer_ledger_entries (
                    id TEXT NOT NULL PRIMARY KEY,
                    shopId TEXT NOT NULL,
                    customerId TEXT NOT NULL,
                    saleId TEXT,
                    amount REAL NOT NULL,
                    entryType TEXT NOT NULL,
                    note TEXT NOT NULL DEFAULT '',
                    createdAt INTEGER NOT NULL,
                    syncStatus TEXT NOT NULL DEFAULT 'PENDING'
                )
            """.trimIndent(),
            )
            // Each of the three ledger indexes covers one lookup column: shop, customer or sale.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_customer_ledger_entries_shopId ON customer_ledger_entries(shopId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_customer_ledger_entries_customerId ON customer_ledger_entries(customerId)")
            // saleId is nullable, and a non-unique index accepts any number of NULLs.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_customer_ledger_entries_saleId ON customer_ledger_entries(saleId)")
        }
    }
}
