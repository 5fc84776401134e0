/*
 * Data access for the master_products catalogue (a separate database).
 * Members are those its implementation (MasterProductDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity

interface MasterProductDao {
    suspend fun getAll(): List<MasterProductEntity>
    suspend fun findByBarcode(barcode: String): MasterProductEntity?
    suspend fun upsert(product: MasterProductEntity)
    suspend fun getActiveMasterProducts(): List<MasterProductEntity>
}
