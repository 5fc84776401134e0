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
import kotlinx.coroutines.flow.first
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

    /**
     * Recounts the signed-in shop's waiting entries. observePendingUploads() follows the table
     * live, so callers only use this to have a fresh number at hand; 0 without a session.
     */
    suspend fun refreshPendingCount(): Int {
        val shop = authRepository.licensePreferences.first() ?: return 0
        return getPendingItems(shop.shopId).size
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
        val key = SyncKeys.makeKey(
            shopId = shopId,
            entityType = "SALE",
            operationType = "DELETE",
            entityKey = saleId
        )
        return syncQueueDao.insertIfAbsent(key) != null
    }

    /**
     * Mark a queue entry as SUPERSEDED with the given reason.
     */
    suspend fun markSuperseded(queueId: String, reason: String) {
        // One reading of the clock fills both nextRetryAt and lastAttemptAt. The reason is stored
        // as lastErrorCode, and lastSuccessAt is written as null.
        val now = System.currentTimeMillis()
        syncQueueDao.updateStatus(
            queueId = queueId,
            status = "SUPERSEDED",
            lastErrorCode = reason,
            nextRetryAt = now,
            lastAttemptAt = now,
            lastSuccessAt = null
        )
    }

    suspend fun markSynced(queueId: String) {
        // The same stamp goes into nextRetryAt, lastAttemptAt and lastSuccessAt, and the error
        // code is cleared.
        val now = System.currentTimeMillis()
        syncQueueDao.updateStatus(
            queueId = queueId,
            status = "SYNCED",
            lastErrorCode = null,
            nextRetryAt = now,
            lastAttemptAt = now,
            lastSuccessAt = now
        )
    }

    suspend fun hasPendingEntry(entity: SyncQueueEntity): Boolean {
        // True when the DAO counts at least one row for this queueId and updatedAt at the current
        // time.
        return syncQueueDao.countPendingSince(
            queueId = entity.queueId,
            updatedAt = entity.updatedAt,
            now = System.currentTimeMillis()
        ) > 0
    }

    suspend fun requeueSale(shopId: String, saleId: String) {
        val now = System.currentTimeMillis()
        // The sale's UPSERT entry, unless it reached a final status, goes back to PENDING.
        val entry = syncQueueDao.findSyncQueueEntry(SyncKeys.idempotencyKey(shopId, "SALE", "UPSERT", saleId)) ?: return
        if (entry.status in FINAL_STATUSES) return
        syncQueueDao.updateSyncStatus(entry.id, "PENDING", now, null, entry.lastAttemptAt, null)
    }
}

// The names this file's calls use, over the queue DAO and entity as the data layer names them.
/** Stores a pending entry under this key (shop:type:operation:id) unless one is stored; the stored entry. */
private suspend fun SyncQueueDao.insertIfAbsent(key: String): SyncQueueEntity? {
    findSyncQueueEntry(key)?.let { return it }
    val (shopId, entityType, operation, entityId) = key.split(":", limit = 4)
    insertSyncQueueEntry(SyncKeys.entry(shopId, entityType, operation, entityId))
    return findSyncQueueEntry(key)
}

private suspend fun SyncQueueDao.updateStatus(
    queueId: String,
    status: String,
    lastErrorCode: String?,
    nextRetryAt: Long,
    lastAttemptAt: Long?,
    lastSuccessAt: Long?
) = updateSyncStatus(queueId, status, nextRetryAt, lastErrorCode, lastAttemptAt, lastSuccessAt)

/** 1 when the entry is still stored unchanged since it was read (same updatedAt) and not final, else 0. */
private suspend fun SyncQueueDao.countPendingSince(queueId: String, updatedAt: Long, now: Long): Int {
    val current = findSyncQueueEntry(queueId) ?: return 0
    return if (current.updatedAt == updatedAt && current.status !in SaleSyncRepository.FINAL_STATUSES) 1 else 0
}

private val SyncQueueEntity.queueId: String get() = id
