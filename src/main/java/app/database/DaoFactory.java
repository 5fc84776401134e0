/*
 * Builds DAO objects lazily on demand. Each factory instance is bound to one database and a fixed
 * kind, and every invoke call constructs a fresh DAO of the type that kind selects, with nothing
 * cached here. A caller that needs a single shared DAO must keep the result itself. The mapping is
 * positional, so reordering the cases silently changes which DAO each registered factory produces.
 */
package app.database;

import com.oblelin.datafleepos.data.local.db.AppDatabase_Impl;

import app.data.dao.CashShiftDao_Impl;
import app.data.dao.CategoryDao_Impl;
import app.data.dao.CustomerLedgerDao_Impl;
import app.data.dao.ExpenseDao_Impl;
import app.data.dao.ModifierDao_Impl;
import app.data.dao.PrintJobDao_Impl;
import app.data.dao.PrinterHealthDao_Impl;
import app.data.dao.ProductDao_Impl;
import app.data.dao.PurchaseDao_Impl;
import app.data.dao.SystemLogDao_Impl;
import app.data.dao.CustomerDao_Impl;
import app.data.dao.SaleDao_Impl;
import app.data.dao.SaleItemDao_Impl;
import app.data.dao.SalePaymentDao_Impl;
import app.data.dao.SettingsDao_Impl;
import app.data.dao.StockMovementDao_Impl;
import app.data.dao.SyncQueueDao_Impl;

import kotlin.jvm.functions.Function0;

/**
 * Exposed as an ActionCallback so DAO creation can be deferred until the first invoke.
 */
public final class DaoFactory implements Function0 {
    /**
     * Valid values are 0 to 15 plus any other value for the default. For example, 3 yields
     * SaleDao_Impl and 11 yields InventoryDaoImpl.
     */
    public final int kind;
    public final AppDatabase_Impl database;

    public DaoFactory(AppDatabase_Impl database, int i) {
        this.kind = i;
        this.database = database;
    }

    @Override
    public final Object invoke() {
        // Each branch passes the same database to a new DAO, so two invokes on one factory return
        // two distinct objects over the same database.
        switch (this.kind) {
            case 0:
                AppDatabase_Impl database = this.database;
                return new ProductDao_Impl(database);
            case 1:
                AppDatabase_Impl database2 = this.database;
                return new PrintJobDao_Impl(database2);
            case 2:
                AppDatabase_Impl database3 = this.database;
                return new PrinterHealthDao_Impl(database3);
            case 3:
                AppDatabase_Impl database4 = this.database;
                return new SaleDao_Impl(database4);
            case 4:
                AppDatabase_Impl database5 = this.database;
                return new SaleItemDao_Impl(database5);
            case 5:
                AppDatabase_Impl database6 = this.database;
                return new StockMovementDao_Impl(database6);
            case 6:
                AppDatabase_Impl database7 = this.database;
                return new SettingsDao_Impl(database7);
            case 7:
                AppDatabase_Impl database8 = this.database;
                return new SyncQueueDao_Impl(database8);
            case 8:
                AppDatabase_Impl database9 = this.database;
                return new CustomerDao_Impl(database9);
            case 9:
                AppDatabase_Impl database10 = this.database;
                return new CustomerLedgerDao_Impl(database10);
            case 10:
                AppDatabase_Impl database11 = this.database;
                return new SystemLogDao_Impl(database11);
            case 11:
                AppDatabase_Impl database12 = this.database;
                return new ModifierDao_Impl(database12);
            case 12:
                AppDatabase_Impl database13 = this.database;
                return new ExpenseDao_Impl(database13);
            case 13:
                AppDatabase_Impl database14 = this.database;
                return new SalePaymentDao_Impl(database14);
            case 14:
                AppDatabase_Impl database15 = this.database;
                return new CashShiftDao_Impl(database15);
            case 15:
                AppDatabase_Impl database16 = this.database;
                return new CategoryDao_Impl(database16);
            // Catches every kind not listed, including 16, negative values and anything larger.
            // All of them produce PurchaseDao_Impl rather than an error.
            default:
                AppDatabase_Impl database17 = this.database;
                return new PurchaseDao_Impl(database17);
        }
    }
}
