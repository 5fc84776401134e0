/*
 * Applies realtime customer document changes to the local customer table, with the newer updatedAt
 * winning. Added and modified documents become a customer row marked "SYNCED". That row is
 * upserted unless the local copy is strictly newer. Removals are only logged. Each document is
 * handled in its own try block, so one failure is logged and the rest of the batch still runs.
 */
package app.sync

import app.core.getBoolean
import app.core.getLong
import app.core.getStringOrEmpty
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.CancellationException

internal suspend fun RealtimeSyncManager.applyCustomerChanges(storeId: String, snapshot: QuerySnapshot) {
    for (change in snapshot.documentChanges) {
        try {
            when (change.type) {
                DocumentChange.Type.REMOVED -> logIgnoredRemovedEvent("customer", change.document.id)
                DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {
                    val doc = change.document
                    val data = doc.data
                    // The "id" field in the data is preferred, and a blank or missing value falls
                    // back to the document id.
                    val id = getStringOrEmpty("id", data).ifBlank { doc.id }
                    val incoming = CustomerEntity(
                        id = id,
                        shopId = storeId,
                        name = getStringOrEmpty("name", data),
                        phone = getStringOrEmpty("phone", data),
                        isActive = getBoolean("isActive", data, true),
                        createdAt = getLong("createdAt", data),
                        updatedAt = getLong("updatedAt", data),
                        syncStatus = "SYNCED",
                    )
                    val localCustomer = customerDao.getCustomersByIds(storeId, listOf(id)).firstOrNull()
                    // Ties go to the cloud: if local and incoming updatedAt are both 100, the
                    // local row is overwritten, but an incoming 99 leaves it untouched.
                    if (localCustomer == null || incoming.updatedAt >= localCustomer.updatedAt) {
                        customerDao.insertCustomer(incoming)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the generic Exception handler below cannot swallow
            // coroutine cancellation.
            throw e
        } catch (e: Exception) {
            // The failure is only logged, and the loop goes on to the next document.
            logger.logError(
                "RealtimeSync",
                "Failed to process customer document ${change.document.id}: ${e.message}", e
            )
        }
    }
}
