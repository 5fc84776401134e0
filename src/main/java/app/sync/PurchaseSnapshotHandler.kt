/*
 * Applies one Firestore snapshot of purchase documents to the local database for a single store,
 * then moves that store's last-synced mark forward. Changes that still have pending local writes
 * are skipped. Removals delete the local row. Additions and modifications are mapped to a purchase
 * with its items and saved unless the local copy is newer. A failure on one document is logged and
 * the loop goes on, while cancellation still ends the whole run.
 */
package app.sync

import androidx.room.withTransaction
import app.mapper.NavigationHelper
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CancellationException

internal class PurchaseSnapshotHandler(
  private val snapshot: QuerySnapshot,
  private val storeId: String,
  private val syncContext: RealtimeSyncManager,
) {
  @Suppress("LoopWithTooManyJumpStatements")
  suspend fun run() {
    val storeId = storeId
    val syncContext = syncContext
    var latestSyncedAt: Long? = null
    // The mark is updated before a change is applied, so documents later skipped or failing still
    // count toward it. For syncedAt values 100, 250 and 180, the mark becomes 250.
    for (change in snapshot.documentChanges) {
      if (change.document.metadata.hasPendingWrites()) continue

      // A Firestore Timestamp is read first and a plain number second. A document with neither is
      // skipped and does not count toward the mark.
      val syncedAt =
        change.document.getTimestamp("syncedAt")?.toDate()?.time
          ?: (change.document.get("syncedAt") as? Number)?.toLong()
          ?: continue
      if (latestSyncedAt == null || syncedAt > latestSyncedAt!!) {
        latestSyncedAt = syncedAt
      }

      try {
        if (change.type == DocumentChange.Type.REMOVED) {
          syncContext.deleteLocal(
            "purchase",
            change.document.id,
          )
        } else if (
          change.type == DocumentChange.Type.ADDED ||
            change.type == DocumentChange.Type.MODIFIED
        ) {
          val (purchase, items) =
            NavigationHelper.toPurchaseWithItems(
              storeId,
              change.document,
            ) ?: continue
          val purchaseDao = syncContext.purchaseDao
          val localPurchase =
            purchaseDao.findByIdAndShop(
              purchase.id,
              storeId,
            )

          // Keep the local copy when it is newer than the remote one.
          if (localPurchase != null && purchase.updatedAt < localPurchase.updatedAt) continue

          // The save runs inside a Room transaction, so its writes commit or roll back together.
          syncContext.database.withTransaction {
            syncContext.savePurchase(purchase, items)
          }
        }
      } catch (e: CancellationException) {
        // Cancellation is rethrown so the generic catch below does not swallow it.
        throw e
      } catch (e: Exception) {
        syncContext.logger.logError(
          "RealtimeSync",
          "Failed to process purchase document ${change.document.id}: ${e.message}",
          e,
        )
      }
    }

    // When no document carried a syncedAt value, the stored mark is left unchanged.
    val finalLatestSyncedAt = latestSyncedAt ?: return

    // Only move the stored sync mark forward.
    val syncState = syncContext.sessionPreferences
    // If the stored mark is 300 and this batch's latest value is 250, the mark stays at 300.
    if (finalLatestSyncedAt > syncState.getPurchaseWatermark(storeId)) {
      syncState.setPurchaseWatermark(
        storeId,
        finalLatestSyncedAt,
      )
    }
  }
}
