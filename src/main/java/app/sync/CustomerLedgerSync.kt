/*
 * Mirrors Firestore customer-ledger document changes into the local ledger table for one store.
 * Removed documents are only logged, never deleted locally. Added and modified documents become
 * entities marked SYNCED and are upserted. Each change is handled in its own try block: a failing
 * document is logged and the loop moves on to the next one. A CancellationException is rethrown so
 * that coroutine cancellation still stops the whole loop.
 */
package app.sync

import app.core.Utils2
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.CancellationException

class CustomerLedgerSync(
    private val snapshot: QuerySnapshot,
    private val storeKey: String,
    private val repository: RealtimeSyncManager,
) {
    suspend fun run() {
        val storeId = storeKey
        val manager = repository
        for (change in snapshot.documentChanges) {
            try {
                if (change.type == DocumentChange.Type.REMOVED) {
                    manager.logIgnoredRemovedEvent("ledger entry", change.document.id)
                    continue
                }

                if (change.type == DocumentChange.Type.ADDED || change.type == DocumentChange.Type.MODIFIED) {
                    val data = change.document.data
                    // A blank or missing id field falls back to the Firestore document id.
                    val id = Utils2.getStringOrEmpty("id", data).let {
                        if (it.isBlank()) change.document.id else it
                    }
                    val customerId = Utils2.getStringOrEmpty("customerId", data)
                    val saleId = Utils2.getString("saleId", data)
                    val amount = Utils2.getDouble("amount", data)
                    // The entry type is resolved in order: entryType, then the older type field,
                    // then PAYMENT. For example, a document holding only type SALE gets SALE.
                    var entryType = Utils2.getStringOrEmpty("entryType", data)
                    if (entryType.isBlank()) {
                        entryType = Utils2.getStringOrEmpty("type", data)
                    }
                    if (entryType.isBlank()) {
                        entryType = "PAYMENT"
                    }

                    val entity = CustomerLedgerEntity(
                        id = id,
                        shopId = storeId,
                        customerId = customerId,
                        saleId = saleId,
                        amount = amount,
                        entryType = entryType,
                        note = Utils2.getStringOrEmpty("note", data),
                        createdAt = Utils2.getLong("createdAt", data),
                        syncStatus = "SYNCED"
                    )
                    // An upsert lets a MODIFIED event overwrite the row stored earlier under the
                    // same id.
                    manager.customerLedgerDao.insert(entity)
                }
            } catch (e: CancellationException) {
                // Cancellation must not be swallowed by the generic handler below.
                throw e
            } catch (e: Exception) {
                manager.logger.logError(
                    "RealtimeSync",
                    "Failed to process customer ledger document " + change.document.id + ": " + e.message,
                    e
                )
            }
        }
    }
}
