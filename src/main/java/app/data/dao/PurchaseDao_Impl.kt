/*
 * Implements the purchase DAO over a ConnectionManager. Each method wraps its work in a
 * ConnectionAction. Reads run through performInTransaction with (true, false), writes with (false,
 * true), and observe methods return flows built over the purchases table. Fixed queries are chosen
 * by a numeric kind in ShopDataQuery2 or ShopQueries, while the id-list methods build their SQL at
 * call time with a placeholder count taken from the list size.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending


import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders

import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity

class PurchaseDao_Impl(val database: RoomDatabase) : PurchaseDao {
    /**
     * Through PurchaseWriteAction, primaryWriter serves deleteItems (kind 1) and secondaryWriter
     * serves deleteByIds (kind 0).
     */
    val primaryWriter = EntityInsertAdapter(11)
    val secondaryWriter = EntityInsertAdapter(12)
    val movementWriter = EntityInsertAdapter(19)

    override fun observeSupplierNames(shopId: String): Flow<List<String>> {
        return createFlow(database, false, arrayOf("purchases"), ShopDataQuery2(shopId, 26)) as Flow<List<String>>
    }

    override fun observePurchases(shopId: String): Flow<List<PurchaseEntity>> {
        return createFlow(database, false, arrayOf("purchases"), ShopDataQuery2(shopId, 22)) as Flow<List<PurchaseEntity>>
    }

    override fun observePurchaseSearch(shopId: String, query: String): Flow<List<PurchaseEntity>> {
        return createFlow(database, false, arrayOf("purchases"), ShopQueries(shopId, query, 17)) as Flow<List<PurchaseEntity>>
    }

    override suspend fun deleteByShop(shopId: String) {
        performSuspending(database, false, true, ShopDataQuery2(shopId, 27))
    }

    override suspend fun insertMovements(movements: List<StockMovementEntity>) {
        performSuspending(database, false, true, { connection: SQLiteConnection -> movementWriter.insert(connection, movements) })
    }

    override suspend fun insertItems(items: List<PurchaseItemEntity>) {
        val action = PurchaseWriteAction(this, items, 0)
        performSuspending(database, false, true, action)
    }

    override suspend fun findByIdAndShop(id: String, shopId: String): PurchaseEntity? {
        // ShopQueries takes (id, shopId) here but (shopId, query) in observePurchaseSearch, so the
        // meaning of its arguments depends on the kind.
        return performSuspending(database, true, false, ShopQueries(id, shopId, 18)) as PurchaseEntity?
    }

    override suspend fun deleteItemsByShop(shopId: String) {
        performSuspending(database, false, true, ShopDataQuery2(shopId, 28))
    }

    override suspend fun countPurchases(shopId: String): Int {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 23)) as Int
    }

    override suspend fun findItemsByIds(shopId: String, ids: ArrayList<String>): List<PurchaseEntity> {
        val sb = StringBuilder("SELECT * FROM purchases WHERE shopId = ? AND id IN (")
        // Given ids.size, so the placeholder count tracks the list length; three ids mean a call
        // with 3.
        appendPlaceholders(sb, ids.size)
        sb.append(")")
        return performSuspending(database, true, false, EntityQueryBlock(1, sb.toString(), shopId, ids)) as List<PurchaseEntity>
    }

    override suspend fun getPurchaseNumbersForShop(shopId: String): List<String> {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 21)) as List<String>
    }

    override suspend fun findItemsForPurchases(ids: List<String>): List<PurchaseItemEntity> {
        val sb = StringBuilder("SELECT * FROM purchase_items WHERE purchaseId IN (")
        appendPlaceholders(sb, ids.size)
        // Items come back oldest first by createdAt, and PurchaseItemsQuery binds the ids in list
        // order to placeholders 1 through n.
        sb.append(") ORDER BY createdAt ASC")
        return performSuspending(database, true, false, PurchaseItemsQuery(sb.toString(), ids)) as List<PurchaseItemEntity>
    }

    override suspend fun markSynced(shopId: String, ids: ArrayList<String>, updatedAt: Long) {
        // Parameters run in the order syncStatus, updatedAt, shopId, then the ids, so two ids make
        // five parameters in all.
        val sb = StringBuilder("UPDATE purchases SET syncStatus = ?, updatedAt = ? WHERE shopId = ? AND id IN (")
        appendPlaceholders(sb, ids.size)
        sb.append(")")
        performSuspending(database, false, true, ProductCategoryOrSyncUpdate(sb.toString(), updatedAt, shopId, ids, 1))
    }

    override suspend fun insertAll(purchases: List<PurchaseEntity>) {
        // Uses kind 1, so the items go through primaryWriter inside a write transaction.
        val action = PurchaseWriteAction(this, purchases, 1)
        performSuspending(database, false, true, action)
    }

    override suspend fun findUnsynced(shopId: String): List<PurchaseEntity> {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 24)) as List<PurchaseEntity>
    }

    override suspend fun findPendingSync(shopId: String): List<PurchaseEntity> {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 20)) as List<PurchaseEntity>
    }

    override suspend fun getPurchaseItems(id: String): List<PurchaseItemEntity> {
        // Looks the purchase up by id alone, unlike findByIdAndShop, which also filters on shop.
        return performSuspending(database, true, false, ShopDataQuery2(id, 25)) as List<PurchaseItemEntity>
    }

    override suspend fun insertPurchase(entity: PurchaseEntity) {
        // The purchase goes through primaryWriter in a write transaction.
        val action = { connection: SQLiteConnection -> primaryWriter.insert(connection, entity) }
        performSuspending(database, false, true, action)
    }

    override suspend fun deletePurchase(shopId: String, id: String) {
        performSuspending(database, false, true, ShopQueries(shopId, id, 24))
    }
}
