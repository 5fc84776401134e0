/*
 * Implements CategoryDao for the categories table the same way SaleDao_Impl does. Each method wraps
 * its arguments in a query object and hands it, with database1, to performSuspending; reads pass (true,
 * false) and writes pass (false, true). Observe methods go to createFlow with a list of table names.
 * syncCategories is the exception: it runs the interface's sync body as a CategorySyncContinuation
 * inside one write transaction.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection


import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.performInTransactionSuspending

import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.entity.CategoryEntity

class CategoryDao_Impl(
    database: RoomDatabase,
) : CategoryDao {
    val database1 = database

    /**
     * Both adapters are created once per DAO with 1 and 2. The inserts write through them
     * directly.
     */
    val insertAdapter = EntityInsertAdapter(1)
    val updateAdapter = EntityInsertAdapter(2)

    override suspend fun upsertCategories(
        rows: List<CategoryEntity>,
    ) {
        // upsertCategories (3) and insertCategory (4) write through the adapters, and only
        // insertCategory returns a Long from performSuspending.
        val query = { connection: SQLiteConnection -> insertAdapter.insert(connection, rows) }
        performSuspending(database1, false, true, query)
    }

    override suspend fun replaceCategory(category: CategoryEntity) {
        val query = { connection: SQLiteConnection -> insertAdapter.insert(connection, category) }
        performSuspending(database1, false, true, query)
    }

    override suspend fun insertCategory(category: CategoryEntity): Long {
        val query = { connection: SQLiteConnection -> updateAdapter.insertAndReturnId(connection, category) }
        return performSuspending(database1, false, true, query) as Long
    }

    override suspend fun updateCategory(
        shopId: String,
        id: String,
        name: String,
        updatedAt: String,
    ) {
        // Renames the category and marks it for upload again.
        val query = { connection: SQLiteConnection ->
            connection.write("UPDATE categories SET name = ?, updatedAt = ?, syncStatus = 'PENDING' WHERE shopId = ? AND id = ?", name, updatedAt, shopId, id)
        }
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateCategorySortOrder(
        shopId: String,
        id: String,
        sortOrder: Int,
        updatedAt: Long,
    ) {
        // UpdateCategorySortOrderStatement leaves the row, its updatedAt and its 'LOCAL' sync
        // status untouched when sortOrder already equals the new value.
        val query = UpdateCategorySortOrderStatement(sortOrder, shopId, id, updatedAt)
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateCategorySyncStatus(
        shopId: String,
        id: String,
        updatedAt: Long,
    ) {
        // Marks the category SYNCED only while its updatedAt still equals the given one.
        val query = SyncStatusUpdater(0, shopId, id, updatedAt)
        performSuspending(database1, false, true, query)
    }

    override suspend fun deleteCategory(
        shopId: String,
        id: String,
    ) {
        // ShopQueryTask2 integers 0 to 3 are split between categoryExists, getCategoryById,
        // deleteCategory and getCategoryByShop, which all pass identical shopId and id.
        val query = ShopQueries(shopId, id, 2)
        performSuspending(database1, false, true, query)
    }

    override suspend fun deleteCategoriesForShop(
        shopId: String,
    ) {
        // ShopQuery carries only shopId, so its integer (5 to 11 across this class) is the only
        // difference between calls such as this delete and getCategoryNames.
        val query = ShopQuery(shopId, 6)
        performSuspending(database1, false, true, query)
    }

    override suspend fun getCategoryNames(
        shopId: String,
    ): List<String> {
        val query = ShopQuery(shopId, 5)
        return performSuspending(database1, true, false, query) as List<String>
    }

    override suspend fun getCategoryById(
        shopId: String,
        id: String,
    ): CategoryEntity? {
        val query = ShopQueries(shopId, id, 1)
        return performSuspending(database1, true, false, query) as CategoryEntity?
    }

    override suspend fun getCategoriesForShop(
        shopId: String,
    ): List<CategoryEntity> {
        val query = ShopQuery(shopId, 8)
        return performSuspending(database1, true, false, query) as List<CategoryEntity>
    }

    override suspend fun getCategoryByName(
        shopId: String,
        id: String,
    ): CategoryEntity? {
        val query = ShopQueries(shopId, id, 3)
        return performSuspending(database1, true, false, query) as CategoryEntity?
    }

    override suspend fun categoryExists(
        shopId: String,
        id: String,
    ): Int {
        val query = ShopQueries(shopId, id, 0)
        return performSuspending(database1, true, false, query) as Int
    }

    override suspend fun getCategoryByShopId(
        shopId: String,
    ): List<CategoryEntity> {
        val query = ShopQuery(shopId, 7)
        return performSuspending(database1, true, false, query) as List<CategoryEntity>
    }

    override suspend fun syncCategories(
        shopId: String,
        ids: List<String>,
        list: ArrayList<CategoryEntity>,
        updatedAt: Long,
    ) {
        // The interface's default sync runs inside one write transaction.
        val block = CategorySyncContinuation(this, shopId, ids, list, updatedAt)
        performInTransactionSuspending(database1, block)
    }

    /** The interface's own sync body, which CategorySyncContinuation runs in the transaction. */
    suspend fun syncCategoriesBody(shopId: String, ids: List<String>, list: ArrayList<CategoryEntity>, updatedAt: Long) {
        super.syncCategories(shopId, ids, list, updatedAt)
    }

    override fun observeCategories(shopId: String): Flow<List<String>> {
        val tables = arrayOf("categories")
        // observeCategories (10), observeSortedCategories (9) and observeCategoryIds (11) each
        // list only the categories table and pass ShopQuery just the shop.
        val query = ShopQuery(shopId, 10)
        return createFlow(database1, false, tables, query) as Flow<List<String>>
    }

    override fun observeSortedCategories(shopId: String): Flow<List<CategoryEntity>> {
        val tables = arrayOf("categories")
        val query = ShopQuery(shopId, 9)
        return createFlow(database1, false, tables, query) as Flow<List<CategoryEntity>>
    }

    override fun observeCategoryIds(shopId: String): Flow<List<CategoryEntity>> {
        val tables = arrayOf("categories")
        val query = ShopQuery(shopId, 11)
        return createFlow(database1, false, tables, query) as Flow<List<CategoryEntity>>
    }

    override suspend fun countProductsInCategory(shopId: String, categoryName: String): Int =
        performSuspending(database1, true, false, ShopQueries(shopId, categoryName, 25)) as Int
}
