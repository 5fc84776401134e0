/*
 * Data access for the sale_payments table (split payments of a sale).
 * Members are those its implementation (SalePaymentDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import kotlinx.coroutines.flow.Flow

interface SalePaymentDao {
    suspend fun insertAll(payments: List<SalePaymentEntity>)
    suspend fun deleteBySale(shopId: String, saleId: String)
    fun observePaymentsForSale(shopId: String, saleId: String): Flow<List<SalePaymentEntity>>
    suspend fun getPaymentsForSale(shopId: String, saleId: String): List<SalePaymentEntity>
    suspend fun getPaymentsForSales(shopId: String, saleIds: List<String>): List<SalePaymentEntity>
    suspend fun sumAmountInRange(shopId: String, startMs: Long, endMs: Long): Double
    suspend fun getUnsynced(shopId: String): List<SalePaymentEntity>
    suspend fun getPaymentsByMethodInRange(shopId: String, method: String, startMs: Long, endMs: Long): Double
    suspend fun getLatestForSale(shopId: String, saleId: String): SalePaymentEntity?
    suspend fun deleteAllForShop(shopId: String)
    suspend fun getPaymentsInRange(shopId: String, startMs: Long, endMs: Long): Double
    suspend fun updateSyncStatus(shopId: String, saleIds: List<String>, status: String)
}
