/*
 * Data access for the settings table (one row per shop).
 * Members are those its implementation (SettingsDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.Flow

interface SettingsDao {
    suspend fun insert(settings: SettingsEntity)
    suspend fun updateLogoPath(shopId: String, logoPath: String)
    suspend fun getSettings(shopId: String): SettingsEntity?
    suspend fun updateTimestamp(shopId: String, now: Long)
    suspend fun deleteByShop(shopId: String)
    fun observeSettings(shopId: String): Flow<SettingsEntity?>
}
