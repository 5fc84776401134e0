/*
 * Data access for the sync_queue table: pending changes awaiting upload.
 * Members are those its implementation (SyncQueueDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

interface SyncQueueDao {
    suspend fun deleteSyncQueueForShop(shopId: String)
    suspend fun insertSyncQueueEntries(entries: List<SyncQueueEntity>)
    suspend fun getPendingSyncEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity>
    suspend fun countUnsynced(shopId: String): Int
    suspend fun deleteSyncedBefore(olderThan: Long): Int
    suspend fun insertSyncQueueEntry(entry: SyncQueueEntity)
    fun observeUnsyncedCount(shopId: String, closedStatuses: List<String>): Flow<Int>
    suspend fun countByEntityTypes(shopId: String, entityTypes: List<String>, closedStatuses: List<String>): Int
    /** Ids of the shop's entities of one type whose queue entries are SYNCED. */
    suspend fun getSyncedEntityIds(shopId: String, entityType: String): List<String>
    suspend fun deleteByEntityTypes(shopId: String, entityTypes: List<String>)
    suspend fun getRetryableEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity>
    /** Marks the entry FAILED, counting one more retry. */
    suspend fun markFailed(entityId: String, updatedAt: Long, errorMessage: String?, lastAttemptAt: Long)
    /**
     * Marks the entry SYNCED at syncedAt (also its updatedAt and lastAttemptAt, clearing the error),
     * only while its updatedAt still equals expectedUpdatedAt; the number of rows changed (0 or 1).
     */
    suspend fun markSyncedAt(entityId: String, syncedAt: Long, expectedUpdatedAt: Long): Int
    /** Count of the shop's entries in status LOST. */
    fun observeLostCount(shopId: String): Flow<Int>
    suspend fun markFailedForShop(shopId: String, updatedAt: Long, errorMessage: String, closedStatuses: List<String>)
    suspend fun updateSyncStatus(entityId: String, status: String, updatedAt: Long, errorMessage: String?, lastAttemptAt: Long?, syncedAt: Long?)
    /** Count of the shop's entries in status FAILED. */
    fun observeFailedCount(shopId: String): Flow<Int>
    suspend fun findSyncQueueEntry(id: String): SyncQueueEntity?
    fun observeSyncQueueOrdered(shopId: String, closedStatuses: List<String>): Flow<List<SyncQueueEntity>>
    /** Live counts of the shop's queue: (open and not FAILED, FAILED, LOST = needs manual help). */
    fun observeQueueSummary(shopId: String, closedStatuses: List<String>): Flow<Triple<Int, Int, Int>> =
        combine(observeUnsyncedCount(shopId, closedStatuses), observeFailedCount(shopId), observeLostCount(shopId)) { open, failed, lost ->
            Triple(open - failed, failed, lost)
        }
}
