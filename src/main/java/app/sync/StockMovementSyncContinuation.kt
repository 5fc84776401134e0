/*
 * Finishes syncing a product's stock. Each movement's sync-queue entry and the movement rows are
 * marked as synced first. The product itself is marked as synced only if its own queue entry
 * passes the pending check.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

suspend fun SyncManager.stockMovementSync(hasStockMovements: Boolean, stockMovements: List<StockMovementEntity>, storeId: String, syncEntry: SyncQueueEntity, product: ProductEntity) {
    // Nothing is marked here when the flag is false or the list is empty, but the product step
    // below still runs.
    if (hasStockMovements && stockMovements.isNotEmpty()) {
        // Mark the sync_queue entry of each movement
        for (movement in stockMovements) {
            syncQueueRepository.markSynced(
                SyncKeys.idempotencyKey(storeId, "STOCK_MOVEMENT", "APPEND", movement.id)
            )
        }
        // Also mark all movements in the table as synced
        stockMovementDao.updateSyncStatus(storeId, stockMovements.map { it.id })
    }

    // Mark the product as synced only when the sync_queue entry check succeeds
    if (syncQueueRepository.hasPendingEntry(syncEntry)) {
        productDao.markProductsSynced(storeId, listOf(product.id), "SYNCED")
    }
}
