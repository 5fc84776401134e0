// Not built: the recovered text of PurchaseDao_Impl (the built copy, app/data/dao/PurchaseDao_Impl.kt); kept as found.
/*
 * Implements the purchase DAO over a ConnectionManager. Each method wraps its work in a
 * ConnectionAction. Reads run through performInTransaction with (true, false), writes with (false,
 * true), and observe methods return flows built over the purchases table. Fixed queries are chosen
 * by a numeric kind in ShopDataQuery2 or ShopQueries, while the id-list methods build their SQL at
 * call time with a placeholder count taken from the list size.
 */
package app.data.dao

import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import db.FilteredFlow
import app.database.ConnectionManager
import app.sqlutil.StatementColumns
import app.text.StringBuilderFactory
import app.flow.CoroutineContextKt

class PurchaseDaoImpl(val database: ConnectionManager) : PurchaseDao {
    /**
     * Through PurchaseWriteAction, primaryWriter serves deleteItems (kind 1) and secondaryWriter
     * serves deleteByIds (kind 0).
     */
    val primaryWriter = EntityInsertAdapter(11)
    val secondaryWriter = EntityInsertAdapter(12)

    override fun observeAllPurchases(shopId: String): FilteredFlow {
        return CoroutineContextKt.createFlow(database, false, arrayOf("purchases"), ShopDataQuery2(shopId, 26))
    }

    override fun observePurchases(shopId: String): FilteredFlow {
        return CoroutineContextKt.createFlow(database, false, arrayOf("purchases"), ShopDataQuery2(shopId, 22))
    }

    override fun observePurchaseSearch(shopId: String, query: String): FilteredFlow {
        return CoroutineContextKt.createFlow(database, false, arrayOf("purchases"), ShopQueries(shopId, query, 17))
    }

    override suspend fun deleteByShop(shopId: String) {
        StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 27), false, true)
    }

    override suspend fun deleteByIds(ids: List<Any>) {
        val action = PurchaseWriteAction(this, ids, 0)
        StatementColumns.performInTransaction(database, action, false, true)
    }

    override suspend fun findByIdAndShop(id: String, shopId: String): PurchaseEntity? {
        // ShopQueries takes (id, shopId) here but (shopId, query) in observePurchaseSearch, so the
        // meaning of its arguments depends on the kind.
        return StatementColumns.performInTransaction(database, ShopQueries(id, shopId, 18), true, false)
    }

    override suspend fun clearShop(shopId: String) {
        StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 28), false, true)
    }

    override suspend fun findLatestPurchase(shopId: String): PurchaseEntity? {
        return StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 23), true, false)
    }

    override suspend fun findItemsByIds(shopId: String, ids: ArrayList<String>): List<PurchaseEntity> {
        val sb = StringBuilderFactory.create("SELECT * FROM purchases WHERE shopId = ? AND id IN (")
        // Given ids.size, so the placeholder count tracks the list length; three ids mean a call
        // with 3.
        StatementColumns.appendPlaceholders(ids.size, sb)
        sb.append(")")
        return StatementColumns.performInTransaction(database, EntityQueryBlock(1, sb.toString(), shopId, ids), true, false)
    }

    override suspend fun countForShop(shopId: String): Int {
        return StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 21), true, false)
    }

    override suspend fun findItemsForPurchases(ids: List<String>): List<PurchaseItemEntity> {
        val sb = StringBuilderFactory.create("SELECT * FROM purchase_items WHERE purchaseId IN (")
        StatementColumns.appendPlaceholders(ids.size, sb)
        // Items come back oldest first by createdAt, and PurchaseItemsQuery binds the ids in list
        // order to placeholders 1 through n.
        sb.append(") ORDER BY createdAt ASC")
        return StatementColumns.performInTransaction(database, PurchaseItemsQuery(sb.toString(), ids), true, false)
    }

    override suspend fun markSynced(shopId: String, ids: ArrayList<String>, updatedAt: Long) {
        // Parameters run in the order syncStatus, updatedAt, shopId, then the ids, so two ids make
        // five parameters in all.
        val sb = StringBuilderFactory.create("UPDATE purchases SET syncStatus = ?, updatedAt = ? WHERE shopId = ? AND id IN (")
        StatementColumns.appendPlaceholders(ids.size, sb)
        sb.append(")")
        StatementColumns.performInTransaction(database, ProductCategoryOrSyncUpdate(sb.toString(), updatedAt, shopId, ids, 1), false, true)
    }

    override suspend fun deleteItems(ids: List<Any>) {
        // Uses kind 1, so the items go through primaryWriter inside a write transaction.
        val action = PurchaseWriteAction(this, ids, 1)
        StatementColumns.performInTransaction(database, action, false, true)
    }

    override suspend fun findUnsynced(shopId: String): List<PurchaseEntity> {
        return StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 24), true, false)
    }

    override suspend fun findPendingSync(shopId: String): List<PurchaseEntity> {
        return StatementColumns.performInTransaction(database, ShopDataQuery2(shopId, 20), true, false)
    }

    override suspend fun findPurchaseById(id: String): PurchaseEntity? {
        // Looks the purchase up by id alone, unlike findByIdAndShop, which also filters on shop.
        return StatementColumns.performInTransaction(database, ShopDataQuery2(id, 25), true, false)
    }

    override suspend fun insertPurchase(entity: PurchaseEntity) {
        // DatabaseAction kind 17 receives this DAO and the entity and runs as a write transaction.
        val action = DatabaseAction(17, this, entity)
        StatementColumns.performInTransaction(database, action, false, true)
    }
}
