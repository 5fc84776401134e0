/*
 * Data access for the purchases and purchase_items tables.
 * Members are those its implementation (PurchaseDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import kotlinx.coroutines.flow.Flow

interface PurchaseDao {
    fun observeSupplierNames(shopId: String): Flow<List<String>>
    fun observePurchases(shopId: String): Flow<List<PurchaseEntity>>
    fun observePurchaseSearch(shopId: String, query: String): Flow<List<PurchaseEntity>>
    suspend fun deleteByShop(shopId: String)
    suspend fun insertItems(items: List<PurchaseItemEntity>)
    /** The stock movements a purchase wrote (rows of stock_movements). */
    suspend fun insertMovements(movements: List<StockMovementEntity>)
    suspend fun findByIdAndShop(id: String, shopId: String): PurchaseEntity?
    suspend fun deleteItemsByShop(shopId: String)
    suspend fun countPurchases(shopId: String): Int
    suspend fun findItemsByIds(shopId: String, ids: ArrayList<String>): List<PurchaseEntity>
    suspend fun getPurchaseNumbersForShop(shopId: String): List<String>
    suspend fun findItemsForPurchases(ids: List<String>): List<PurchaseItemEntity>
    suspend fun markSynced(shopId: String, ids: ArrayList<String>, updatedAt: Long)
    suspend fun insertAll(purchases: List<PurchaseEntity>)
    suspend fun findUnsynced(shopId: String): List<PurchaseEntity>
    suspend fun findPendingSync(shopId: String): List<PurchaseEntity>
    suspend fun getPurchaseItems(purchaseId: String): List<PurchaseItemEntity>
    suspend fun insertPurchase(entity: PurchaseEntity)
    /** Deletes the purchase and its items. */
    suspend fun deletePurchase(shopId: String, id: String)
}
