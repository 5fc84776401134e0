/*
 * Data access for the stock_movements table.
 * Members are those its implementation (StockMovementDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import app.data.dao.ProductStockDelta
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity

interface StockMovementDao {
    suspend fun insertAll(movements: List<StockMovementEntity>)
    suspend fun deleteForShop(shopId: String)
    /** Per-product sums of the shop's unsynced stock deltas. */
    suspend fun getPendingDeltas(shopId: String): List<ProductStockDelta>
    suspend fun getPendingAppendsForProduct(shopId: String, productId: String): List<StockMovementEntity>
    /** The latest createdAt of the shop's movements, 0 when none. */
    suspend fun getLatestCreatedAt(shopId: String): Long
    suspend fun updateSyncStatus(shopId: String, ids: List<String>)
    suspend fun getByIds(shopId: String, ids: ArrayList<String>): List<StockMovementEntity>
    /** All movements of the shop, newest first. */
    suspend fun getMovementsForShop(shopId: String): List<StockMovementEntity>
}
