/*
 * Data access for the sales table, with the report queries over sales, sale_items and
 * sale_payments. Members are those its implementation (SaleDao_Impl) overrides.
 */
package com.oblelin.datafleepos.data.local.db.dao

import app.model.DailySalesTotal
import app.model.HourlySalesTotal
import app.model.PaymentBreakdown
import app.model.ProfitCoverage
import app.model.RecentSaleItemRecord
import app.model.TopSellingItem
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.flow.Flow

interface SaleDao {
    suspend fun getSalesPage(shopId: String, cursor: String, cursorId: String, limit: Int): List<SaleEntity>
    suspend fun insertSale(sale: SaleEntity)
    suspend fun getSaleItem(saleId: String, shopId: String, id: String): Int
    suspend fun updateSaleStatus(shopId: String, id: String, status: String)
    suspend fun getSale(shopId: String, id: String): SaleEntity?
    suspend fun updatePaymentStatus(shopId: String, id: String, paymentStatus: String)
    suspend fun updateSyncStatus(shopId: String, id: String, syncStatus: String)
    suspend fun updateSyncStatusByIds(shopId: String, ids: List<String>, syncStatus: String)
    suspend fun updateSaleTotals(shopId: String, id: String, subtotalRupees: Double, taxRupees: Double, discountRupees: Double, totalRupees: Double, subtotalPaise: Long, taxPaise: Long, discountPaise: Long, totalPaise: Long)
    /** Sets status, payment status and mode, and the staff name unless it is null; the sale goes back to PENDING. */
    suspend fun updateSaleStatus(shopId: String, id: String, status: String, paymentStatus: String, paymentMode: String, billedByStaffName: String?)
    /** Sets the sale's customer and note (null clears them); the sale goes back to PENDING. */
    suspend fun updateSaleCustomer(shopId: String, id: String, customerId: String?, note: String?)
    suspend fun deleteSaleById(shopId: String, id: String)
    suspend fun deleteSalesForShop(shopId: String)
    suspend fun upsertAll(sales: List<SaleEntity>)
    suspend fun setSaleReceipt(shopId: String, id: String)
    suspend fun loadSalesTotals(shopId: String, startInclusive: Long, endExclusive: Long): Double
    suspend fun getSalesStats(shopId: String, startInclusive: Long, endExclusive: Long): List<HourlySalesTotal>
    suspend fun getSalesTotal(shopId: String, startInclusive: Long, endExclusive: Long): ProfitCoverage
    /** Number of the window's completed sales. */
    suspend fun countSalesInRange(shopId: String, start: Long, end: Long): Int
    /** Sum of totalAmount of the window's completed sales. */
    suspend fun sumSalesInRange(shopId: String, start: Long, end: Long): Double
    suspend fun getSalesWithItems(shopId: String, start: Long, end: Long): List<SaleEntity>
    suspend fun getTopProducts(shopId: String, start: Long, end: Long, limit: Int): List<TopSellingItem>
    suspend fun getSalesByIds(shopId: String, saleIds: ArrayList<String>): List<SaleEntity>
    /** The highest receipt sequence number used by the shop, or null. */
    suspend fun getMaxReceiptSequence(shopId: String): Long?
    suspend fun getSalesForShop(shopId: String): List<SaleEntity>
    suspend fun getPendingSales(shopId: String): List<SaleEntity>
    /** The latest createdAt of the shop's sales, 0 when none. */
    suspend fun getLatestCreatedAt(shopId: String): Long
    suspend fun getRevenueInRange(shopId: String, start: Long, end: Long): List<PaymentBreakdown>
    suspend fun getSalesInRange(shopId: String, start: Long, end: Long): List<DailySalesTotal>
    suspend fun getCompletedSalesInRange(shopId: String, startMs: Long, endMs: Long): List<PaymentBreakdown>
    suspend fun getSalesInRangeList(shopId: String, startMs: Long, endMs: Long): List<TopSellingItem>
    suspend fun getSaleItemsByName(shopId: String, name: String): List<SaleItemEntity>
    suspend fun getSalesCreatedAfter(shopId: String, createdAfter: Long): List<SaleEntity>
    suspend fun getSalesUpdatedAfter(shopId: String, updatedAfter: Long): List<SaleEntity>
    suspend fun loadSales(shopId: String): List<SaleEntity>
    /** The latest createdAt of the shop's completed sales, 0 when none. */
    suspend fun getLatestCompletedCreatedAt(shopId: String): Long
    fun observeSales(shopId: String): Flow<List<SaleEntity>>
    fun observeSalesFrom(start: Long, shopId: String): Flow<List<SaleEntity>>
    fun observeRecentSales(createdAfter: Long, shopId: String): Flow<Int>
    fun observeSalesForShop(shopId: String): Flow<List<SaleEntity>>
    fun observeSalesUpdatedSince(updatedAfter: Long, shopId: String): Flow<List<SaleEntity>>
    fun observeSaleItemsInRange(start: Long, shopId: String, end: Long): Flow<Double>
    fun observeSalesByStatus(shopId: String, status: String): Flow<List<SaleEntity>>
    fun observeProductSales(start: Long, shopId: String, end: Long): Flow<List<TopSellingItem>>
    fun observeAllSaleItems(shopId: String): Flow<List<RecentSaleItemRecord>>
}
