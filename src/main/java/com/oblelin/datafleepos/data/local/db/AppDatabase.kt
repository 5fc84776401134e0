/*
 * The app's Room database: one SQLite file (retail_pos.db) holding products, sales, stock, sync
 * queue, customers, printing, expenses, shifts, categories and purchases. AppDatabase_Impl supplies
 * the DAOs; the DI graph builds it with the encrypted open helper, the migrations and CALLBACK.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import app.database.MoneyTwinAudit
import app.database.SchemaCallback
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.db.dao.PrintJobDao
import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.db.dao.SystemLogDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun printJobDao(): PrintJobDao
    abstract fun printerHealthDao(): PrinterHealthDao
    abstract fun saleDao(): SaleDao
    abstract fun saleItemDao(): SaleItemDao
    abstract fun stockMovementDao(): StockMovementDao
    abstract fun settingsDao(): SettingsDao
    abstract fun syncQueueDao(): SyncQueueDao
    abstract fun customerDao(): CustomerDao
    abstract fun customerLedgerDao(): CustomerLedgerDao
    abstract fun systemLogDao(): SystemLogDao
    abstract fun notificationDao(): NotificationDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun salePaymentDao(): SalePaymentDao
    abstract fun cashShiftDao(): CashShiftDao
    abstract fun categoryDao(): CategoryDao
    abstract fun purchaseDao(): PurchaseDao

    override fun clearAllTables() {
        performClear(false, *SchemaCallback.APP_TABLE_NAMES.toTypedArray())
    }

    /** Called by the open delegate when a connection opens, so observed tables get tracked. */
    fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }

    companion object {
        /** Registered for Room's open events: audits the money columns on every open. */
        val CALLBACK: RoomDatabase.Callback = MoneyTwinAudit()
    }
}
