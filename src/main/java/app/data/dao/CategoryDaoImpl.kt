// Not built: the recovered text of CategoryDao_Impl (the built copy, app/data/dao/CategoryDao_Impl.kt); kept as found.
/*
 * Implements CategoryDao for the categories table the same way SaleDaoImpl does. Each method wraps
 * its arguments in a query object and hands it, with database1, to t2.h_2.o; reads pass (true,
 * false) and writes pass (false, true). Observe methods go to xf.b_2.s with a list of table names.
 * syncCategories is the exception: it bypasses t2.h_2.o and packages its work as a
 * CategorySyncContinuation, which one of two launch paths then runs.
 */
package app.data.dao

import app.actions.DispatchingFunction4
import app.dao.ShopQuery
import app.sync.FullSyncContinuation
import app.dispatch2.DatabaseAction
import app.transaction.PrinterSetupHandler2
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.entity.CategoryEntity

class CategoryDaoImpl(
    database: n2.u_2,
) : CategoryDao {
    val database1 = database

    /**
     * Both adapters are created once per DAO with 1 and 2. DatabaseAction and DispatchingFunction4
     * receive this DAO rather than the adapters.
     */
    val insertAdapter = EntityInsertAdapter(1)
    val updateAdapter = EntityInsertAdapter(2)

    override suspend fun upsertCategories(
        rows: List<CategoryEntity>,
    ): Unit {
        // upsertCategories (3) and insertCategory (4) share DatabaseAction, and only
        // insertCategory returns a Long from t2.h_2.o.
        val query = DatabaseAction(3, this, rows)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun replaceCategory(category: CategoryEntity): Unit {
        val query = DispatchingFunction4(this, category)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun insertCategory(category: CategoryEntity): Long {
        val query = DatabaseAction(4, this, category)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateCategory(
        shopId: String,
        id: String,
        name: String,
        updatedAt: String,
    ): Unit {
        // updatedAt is a String here and goes first, with name last after shopId and id. This
        // order differs from SaleDaoImpl.updateSaleItem's use of StatementBinder.
        val query = StatementBinder(0, updatedAt, shopId, id, name)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateCategorySortOrder(
        shopId: String,
        id: String,
        sortOrder: Int,
        updatedAt: Long,
    ): Unit {
        // UpdateCategorySortOrderStatement leaves the row, its updatedAt and its 'LOCAL' sync
        // status untouched when sortOrder already equals the new value.
        val query = UpdateCategorySortOrderStatement(sortOrder, shopId, id, updatedAt)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateCategorySyncStatus(
        shopId: String,
        id: String,
        updatedAt: Long,
    ): Unit {
        // StoreRecordUpdater takes its integer first and updatedAt last, here as a Long rather
        // than updateCategory's String.
        val query = StoreRecordUpdater(0, shopId, id, updatedAt)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun deleteCategory(
        shopId: String,
        id: String,
    ): Unit {
        // ShopQueryTask2 integers 0 to 3 are split between categoryExists, getCategoryById,
        // deleteCategory and getCategoryByShop, which all pass identical shopId and id.
        val query = ShopQueryTask2(shopId, id, 2)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun deleteCategoriesForShop(
        shopId: String,
    ): Unit {
        // ShopQuery carries only shopId, so its integer (5 to 11 across this class) is the only
        // difference between calls such as this delete and getCategoryNames.
        val query = ShopQuery(shopId, 6)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun getCategoryNames(
        shopId: String,
    ): List<String> {
        val query = ShopQuery(shopId, 5)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getCategoryById(
        shopId: String,
        id: String,
    ): CategoryEntity? {
        val query = ShopQueryTask2(shopId, id, 1)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getCategoriesForShop(
        shopId: String,
    ): List<CategoryEntity> {
        val query = ShopQuery(shopId, 8)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getCategoryByShop(
        shopId: String,
        id: String,
    ): CategoryEntity? {
        val query = ShopQueryTask2(shopId, id, 3)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun categoryExists(
        shopId: String,
        id: String,
    ): Int {
        val query = ShopQueryTask2(shopId, id, 0)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getCategoryByShopId(
        shopId: String,
    ): CategoryEntity? {
        val query = ShopQuery(shopId, 7)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun syncCategories(
        shopId: String,
        ids: List<String>,
        list: ArrayList<CategoryEntity>,
        updatedAt: Long,
    ): Unit {
        // The same block object is handed to whichever branch runs, so the five sync arguments
        // reach xf.b_2.O either way.
        val block = CategorySyncContinuation(this, shopId, ids, list, updatedAt)
        val connectionManager = database1
        // Runs the default sync in a write transaction, on the database's own scope when not in compatibility mode
        if (connectionManager.o()) {
            a.a_2.R(connectionManager, PrinterSetupHandler2(connectionManager, block, null, 4))
        } else {
            ze.d0_2.E(connectionManager.b.a, FullSyncContinuation(2, null, connectionManager, block))
        }
    }

    override fun observeCategories(shopId: String): p2.j<List<CategoryEntity>> {
        val tables = arrayOf("categories")
        // observeCategories (10), observeSortedCategories (9) and observeCategoryIds (11) each
        // list only the categories table and pass ShopQuery just the shop.
        val query = ShopQuery(shopId, 10)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSortedCategories(shopId: String): p2.j<List<CategoryEntity>> {
        val tables = arrayOf("categories")
        val query = ShopQuery(shopId, 9)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeCategoryIds(shopId: String): p2.j<List<String>> {
        val tables = arrayOf("categories")
        val query = ShopQuery(shopId, 11)
        return xf.b_2.s(database1, false, tables, query)
    }
}
