/*
 * Data access for the sale_items table.
 * Members are those its implementation (SaleItemDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.flow.Flow

interface SaleItemDao {
    suspend fun insertAll(items: List<SaleItemEntity>)
    suspend fun updateStatus(saleId: String, status: String)
    suspend fun replaceAll(items: List<SaleItemEntity>)
    suspend fun getItemsForSale(saleId: String): List<SaleItemEntity>
    fun observeItems(shopId: String, saleId: String): Flow<List<SaleItemEntity>>
    suspend fun getItemsBySaleIds(shopId: String, saleIds: List<String>): List<SaleItemEntity>
    suspend fun deleteSaleItems(saleId: String)
    suspend fun deleteItemsForShop(shopId: String)
    suspend fun findItemByKey(shopId: String, key: String): SaleItemEntity?
    suspend fun updateItemStatus(shopId: String, saleId: String, itemId: String, status: String)
    suspend fun physicalDeleteLocalOnly(saleId: String, itemId: String)
}
