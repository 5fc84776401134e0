/*
 * Data access for the notifications table.
 * Members are those its implementation (NotificationDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import kotlinx.coroutines.flow.Flow

interface NotificationDao {
    suspend fun upsert(notification: NotificationEntity)
    suspend fun markRead(id: String)
    suspend fun findById(id: String): NotificationEntity?
    /** Deletes the shop's notifications created before cutoff; the number deleted. */
    suspend fun deleteOlderThan(cutoff: Long, shopId: String): Int
    /** The shop's notifications, newest first; re-emits on each change of the table. */
    fun observeForShop(shopId: String): Flow<List<NotificationEntity>>
}
