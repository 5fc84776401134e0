/*
 * Keeps the sync queue entries for sales through SyncQueueDao. It reads a shop's entries that are
 * not in a final status, enqueues a DELETE entry for a sale, and sets entries to SUPERSEDED or
 * SYNCED with one timestamp per call. It also asks whether an entry is still pending and passes
 * requeue requests to the DAO.
 */
package app.repository

import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

class SaleSyncRepository(
    val syncQueueDao: SyncQueueDao,
    val authRepository: AuthRepository
) {
    companion object {
        /** Statuses after which an entry is never uploaded again. */
        val FINAL_STATUSES = listOf("SYNCED", "LOST", "SUPERSEDED")
    }

    /** How many of the signed-in shop's entries still wait for upload; follows the session's shop. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observePendingUploads(): Flow<Int> = authRepository.licensePreferences.flatMapLatest { shop ->
        if (shop == null) flowOf(0) else syncQueueDao.observeUnsyncedCount(shop.shopId, FINAL_STATUSES)
    }

    suspend fun getPendingItems(shopId: String): List<SyncQueueEntity> {
        // Returns every entry for the shop whose status is outside FINAL_STATUSES.
        return syncQueueDao.getPendingSyncEntries(shopId, FINAL_STATUSES)
    }

    /**
     * True when the DAO returns an entry for the sale's DELETE key.
     */
    suspend fun enqueueDelete(shopId: String, saleId: String): Boolean {
        // The key is built from the shop, entity type SALE, operation DELETE and the sale id.
        val key = SyncKeys.idempotencyKey(
            shopId = shopId,
            entityType = "SALE",
            operation = "DELETE",
            entityId = saleId
        )
        return syncQueueDao.findSyncQueueEntry(key) != null
    }

    /**
     * Mark a queue entry as SUPERSEDED with the given reason.
     */
    suspend fun markSuperseded(queueId: String, reason: String) {
        // One reading of the clock fills both updatedAt and lastAttemptAt. The reason is stored
        // as the error message, and syncedAt is written as null.
        val now = System.currentTimeMillis()
        syncQueueDao.updateSyncStatus(
            entityId = queueId,
            status = "SUPERSEDED",
            updatedAt = now,
            errorMessage = reason,
            lastAttemptAt = now,
            syncedAt = null
        )
    }

    suspend fun markSynced(queueId: String) {
        // The same stamp goes into updatedAt, lastAttemptAt and syncedAt, and the error is
        // cleared.
        val now = System.currentTimeMillis()
        syncQueueDao.updateSyncStatus(
            entityId = queueId,
            status = "SYNCED",
            updatedAt = now,
            errorMessage = null,
            lastAttemptAt = now,
            syncedAt = now
        )
    }

    suspend fun hasPendingEntry(entity: SyncQueueEntity): Boolean {
        // True when the entry is still stored unchanged since it was read (same updatedAt) and
        // has not reached a final status.
        val current = syncQueueDao.findSyncQueueEntry(entity.id) ?: return false
        return current.updatedAt == entity.updatedAt && current.status !in FINAL_STATUSES
    }

    suspend fun requeueSale(shopId: String, saleId: String) {
        val now = System.currentTimeMillis()
        // The sale's UPSERT entry, unless it reached a final status, goes back to PENDING.
        val entry = syncQueueDao.findSyncQueueEntry(SyncKeys.idempotencyKey(shopId, "SALE", "UPSERT", saleId)) ?: return
        if (entry.status in FINAL_STATUSES) return
        syncQueueDao.updateSyncStatus(entry.id, "PENDING", now, null, entry.lastAttemptAt, null)
    }
}
