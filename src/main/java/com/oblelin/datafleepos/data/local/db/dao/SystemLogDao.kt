/*
 * Data access for the system_logs table.
 * Members are those its implementation (SystemLogDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.SystemLogEntity

interface SystemLogDao {
    suspend fun insert(log: SystemLogEntity)
    /** Deletes logs created before cutoff; the number deleted. */
    suspend fun deleteOlderThan(cutoff: Long): Int
    /** Rebuilds the database file to give back the space of deleted rows. */
    suspend fun vacuum()
    /** The 120 newest logs of the shop. */
    suspend fun getRecent(shopId: String): List<SystemLogEntity>
}
