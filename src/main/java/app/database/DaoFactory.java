/*
 * Builds DAO objects lazily on demand. Each factory instance is bound to one database and a fixed
 * kind, and every invoke call constructs a fresh DAO of the type that kind selects, with nothing
 * cached here. A caller that needs a single shared DAO must keep the result itself. The mapping is
 * positional, so reordering the cases silently changes which DAO each registered factory produces.
 */
package app.database;

import com.oblelin.datafleepos.data.local.db.AppDatabase_Impl;

import app.data.dao.CashShiftDaoImpl;
import app.data.dao.CategoryDaoImpl;
import app.data.dao.CustomerLedgerDaoImpl;
import app.data.dao.ExpenseDaoImpl;
import dao.InventoryDaoImpl;
import app.data.dao.PrintJobDao_Impl;
import app.data.dao.PrinterHealthDao_Impl;
import app.data.dao.ProductDaoImpl;
import app.data.dao.PurchaseDaoImpl;
import dao.ReportDaoImpl;
import app.data.dao.RoomCustomerDao;
import app.data.dao.SaleDaoImpl;
import app.data.dao.SaleItemDaoImpl;
import app.data.dao.SalePaymentDaoImpl;
import app.data.dao.SettingsDaoImpl;
import app.data.dao.StockMovementDaoImpl;
import app.data.dao.SyncQueueDao_Impl;

import functions.ActionCallback;

/**
 * Exposed as an ActionCallback so DAO creation can be deferred until the first invoke.
 */
public final class DaoFactory implements ActionCallback {
    /**
     * Valid values are 0 to 15 plus any other value for the default. For example, 3 yields
     * SaleDaoImpl and 11 yields InventoryDaoImpl.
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
                return new ProductDaoImpl(database);
            case 1:
                AppDatabase_Impl database2 = this.database;
                return new PrintJobDao_Impl(database2);
            case 2:
                AppDatabase_Impl database3 = this.database;
                return new PrinterHealthDao_Impl(database3);
            case 3:
                AppDatabase_Impl database4 = this.database;
                return new SaleDaoImpl(database4);
            case 4:
                AppDatabase_Impl database5 = this.database;
                return new SaleItemDaoImpl(database5);
            case 5:
                AppDatabase_Impl database6 = this.database;
                return new StockMovementDaoImpl(database6);
            case 6:
                AppDatabase_Impl database7 = this.database;
                return new SettingsDaoImpl(database7);
            case 7:
                AppDatabase_Impl database8 = this.database;
                return new SyncQueueDao_Impl(database8);
            case 8:
                AppDatabase_Impl database9 = this.database;
                return new RoomCustomerDao(database9);
            case 9:
                AppDatabase_Impl database10 = this.database;
                return new CustomerLedgerDaoImpl(database10);
            case 10:
                AppDatabase_Impl database11 = this.database;
                return new ReportDaoImpl(database11);
            case 11:
                AppDatabase_Impl database12 = this.database;
                return new InventoryDaoImpl(database12);
            case 12:
                AppDatabase_Impl database13 = this.database;
                return new ExpenseDaoImpl(database13);
            case 13:
                AppDatabase_Impl database14 = this.database;
                return new SalePaymentDaoImpl(database14);
            case 14:
                AppDatabase_Impl database15 = this.database;
                return new CashShiftDaoImpl(database15);
            case 15:
                AppDatabase_Impl database16 = this.database;
                return new CategoryDaoImpl(database16);
            // Catches every kind not listed, including 16, negative values and anything larger.
            // All of them produce PurchaseDaoImpl rather than an error.
            default:
                AppDatabase_Impl database17 = this.database;
                return new PurchaseDaoImpl(database17);
        }
    }
}
