/*
 * Data access for the customers table of a shop.
 * Members are those its implementation (CustomerDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import kotlinx.coroutines.flow.Flow

interface CustomerDao {
    suspend fun deleteCustomer(id: String)
    suspend fun updateSyncStatus(shopId: String, ids: List<String>)
    suspend fun findCustomerByPhone(shopId: String, phone: String): CustomerEntity?
    suspend fun findCustomerInShop(shopId: String, phone: String): CustomerEntity?
    suspend fun insertCustomer(entity: CustomerEntity)
    suspend fun getCustomer(id: String): CustomerEntity?
    suspend fun observeCustomer(id: String): CustomerEntity?
    suspend fun getCustomersByIds(shopId: String, ids: List<String>): List<CustomerEntity>
    fun observeCustomersByShop(shopId: String): Flow<List<CustomerEntity>>
    suspend fun insertCustomers(entities: ArrayList<CustomerEntity>)
    suspend fun countCustomers(shopId: String): Int
    suspend fun getCustomerIds(shopId: String): List<String>
    suspend fun deleteCustomersForShop(shopId: String)
    /** The latest updatedAt of the shop's customers, 0 when none. */
    suspend fun getLatestUpdatedAt(shopId: String): Long
}
