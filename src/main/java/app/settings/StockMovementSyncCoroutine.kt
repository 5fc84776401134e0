/*
 * Marks a device's stock movements as synced. Each movement's APPEND queue entry is set to SYNCED,
 * and then the movements themselves are flagged in one batch call.
 */
package app.settings

import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import app.sync.SyncKeys

internal suspend fun RemoteChangeApplier.stockMovementSync(
    changed: List<StockMovementEntity>,
    movementDao: StockMovementDao,
    deviceId: String,
) {
    // One timestamp is shared by every queue update, so all entries record the same sync and retry
    // time.
    val now = System.currentTimeMillis()
    changed.forEach { movement ->
        database.syncQueueDao().updateSyncStatus(
            entityId = SyncKeys.queueId(deviceId, "STOCK_MOVEMENT", "APPEND", movement.id),
            status = "SYNCED",
            updatedAt = now,
            errorMessage = null,
            syncedAt = now,
            lastAttemptAt = now,
        )
    }
    // An empty list skips the batch call entirely.
    if (changed.isNotEmpty()) {
        movementDao.updateSyncStatus(deviceId, changed.map { it.id })
    }
}
