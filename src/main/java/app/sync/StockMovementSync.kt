/*
 * Copies newly added Firestore stock-movement documents into the local movement table for one
 * store. Only ADDED changes are handled, so modified and removed documents are skipped without
 * logging. Each change is processed in its own try block: a failure is logged and the next change
 * continues. Cancellation is rethrown so the coroutine can stop.
 */
package app.sync

import app.core.Utils2
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.CancellationException

class StockMovementSync(
    private val snapshot: QuerySnapshot,
    private val repository: String,
    private val handlerRef: RealtimeSyncManager,
) {
    suspend fun run() {
        val storeId = repository
        val manager = handlerRef
        for (change in snapshot.documentChanges) {
            try {
                if (change.type != DocumentChange.Type.ADDED) continue

                val data = change.document.data
                // Both id and clientMovementId fall back to the document id when blank, so a
                // document lacking both stores the same value twice.
                val id = Utils2.getStringOrEmpty("id", data).let {
                    if (it.isBlank()) change.document.id else it
                }
                val clientMovementId = Utils2.getStringOrEmpty("clientMovementId", data).let {
                    if (it.isBlank()) change.document.id else it
                }
                val entity = StockMovementEntity(
                    id = id,
                    clientMovementId = clientMovementId,
                    shopId = storeId,
                    productId = Utils2.getStringOrEmpty("productId", data),
                    saleId = Utils2.getString("saleId", data),
                    quantityDelta = Utils2.getDouble("quantityDelta", data),
                    movementType = Utils2.getStringOrEmpty("movementType", data),
                    reason = Utils2.getStringOrEmpty("reason", data),
                    createdAt = Utils2.getLong("createdAt", data),
                    syncStatus = "SYNCED"
                )
                // Each movement is inserted on its own, wrapped in a one-element list.
                manager.stockMovementDao.insertAll(listOf(entity))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                manager.logger.logError(
                    "RealtimeSync",
                    "Failed to process stock movement document " + change.document.id + ": " + e.message,
                    e
                )
            }
        }
    }
}
