/*
 * Data access for the customer_ledger_entries table (credit and payment entries).
 * Members are those its implementation (CustomerLedgerDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

import app.model.CustomerBalance
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import kotlinx.coroutines.flow.Flow

interface CustomerLedgerDao {
    suspend fun insert(entry: CustomerLedgerEntity)
    suspend fun insertAll(entries: List<CustomerLedgerEntity>)
    suspend fun updateSyncStatus(shopId: String, ids: List<String>)
    fun observeForCustomer(shopId: String, customerId: String): Flow<List<CustomerLedgerEntity>>
    suspend fun getByShopAndCustomer(shopId: String, customerId: String): List<CustomerLedgerEntity>
    suspend fun getLastByShopAndCustomer(shopId: String, customerId: String): CustomerLedgerEntity?
    /** The customer's balance: credits less payments. */
    suspend fun getBalance(shopId: String, customerId: String): Double
    /** The latest createdAt of the shop's entries, 0 when none. */
    suspend fun getLatestCreatedAt(shopId: String): Long
    suspend fun getByIds(shopId: String, ids: ArrayList<String>): List<CustomerLedgerEntity>
    /** All entries of the shop, newest first. */
    suspend fun getAllLedgerEntries(shopId: String): List<CustomerLedgerEntity>
    /** The shop's total outstanding balance: credits less payments. */
    suspend fun getTotalBalance(shopId: String): Double
    suspend fun getCustomerBalances(shopId: String): List<CustomerBalance>
    suspend fun deleteByShop(shopId: String)
    /** Sum of the PAYMENT entries recorded against the sale, 0 when none. */
    suspend fun sumPaidToSale(shopId: String, saleId: String): Double
    /** The sale's net ledger amount: its CREDIT entries less its PAYMENT entries, 0 when none. */
    suspend fun sumSaleLedger(shopId: String, saleId: String): Double
    fun observeWithCustomers(shopId: String): Flow<List<CustomerBalance>>
}
