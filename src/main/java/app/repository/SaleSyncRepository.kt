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

class SaleSyncRepository(
    val syncQueueDao: SyncQueueDao,
    val authRepository: AuthRepository
) {

    suspend fun getPendingItems(shopId: String): List<SyncQueueEntity> {
        // Returns every entry for the shop whose status is outside SyncQueueEntity.FINAL_STATUSES.
        return syncQueueDao.findByShopExcludingStatuses(shopId, SyncQueueEntity.FINAL_STATUSES)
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
        // Passes the shop, the current time, the sale id and the final statuses to the DAO's
        // requeue query.
        syncQueueDao.requeueExcluding(shopId, now, saleId, SyncQueueEntity.FINAL_STATUSES)
    }
}
