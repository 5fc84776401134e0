/*
 * Implements four Firestore listeners in one class, chosen by kind, with target and payload cast
 * back to the types each branch expects. The order and table branches read a single document and
 * return silently on error. The product and remote-change branches read queries and log errors
 * through the manager's or applier's logger. Branch 0 parses an orders map for onOrdersRead,
 * branch 1 syncs table names with local preferences, branch 2 passes snapshots to
 * handleProductSnapshot, and the last launches a task for server-confirmed changes.
 */
package app.remote

import app.mapping.CompareUtil
import app.logging.Logger2
import app.settings.RemoteChangeApplier
import app.support.SortComparator
import app.sync.RealtimeSyncManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

// kind selects the listener: 0 orders, 1 tables, 2 products, else remote changes
class DocumentListener(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : EventListener<Any> {

    override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        when (kind) {
            0 -> {
                val snapshot = value as DocumentSnapshot?
                val error = error as FirebaseFirestoreException?
                @Suppress("UNCHECKED_CAST")
                val onOrdersRead = target as (Map<String, Any>) -> Any?
                if (error != null) return

                // A missing document gives an empty map, so onOrdersRead is still invoked. Null
                // keys and non-map values are skipped and keys are trimmed, so {" T1 ": {...},
                // "T2": "x"} yields only T1; keys that are equal after trimming keep the last
                // entry.
                val parsedOrders = if (snapshot != null && snapshot.exists()) {
                    val ordersMap = snapshot.get("orders") as? Map<*, *>
                    val typedMap = mutableMapOf<String, Any>()
                    if (ordersMap != null) {
                        for ((key, value) in ordersMap) {
                            val mappedKey = key?.toString()?.trim() ?: continue
                            val map = value as? Map<*, *> ?: continue
                            typedMap[mappedKey] = CompareUtil.toOrder(mappedKey, map)
                        }
                    }
                    typedMap
                } else {
                    emptyMap<String, Any>()
                }

                onOrdersRead.invoke(parsedOrders)
            }
            1 -> {
                val snapshot = value as DocumentSnapshot?
                val error = error as FirebaseFirestoreException?
                val sheet = target as TableSheetHost
                val current = payload as String
                if (error != null) return

                if (snapshot != null && snapshot.exists()) {
                    val docList = snapshot.get("tables") as? List<*>
                    if (docList != null) {
                        // Items are stringified and trimmed, dropping nulls and blanks, so [" A ",
                        // null, "", 3] becomes [A, 3]. An empty result leaves the local tables and
                        // adapter untouched, and saving with syncToFirestore false keeps the
                        // remote copy from being written back.
                        val validTables = docList
                            .mapNotNull { it?.toString()?.trim() }
                            .filter { it.isNotEmpty() }
                        if (validTables.isNotEmpty()) {
                            sheet.tablePreferences.saveTables(current, validTables, syncToFirestore = false)
                            sheet.refreshAdapter()
                        }
                    }
                } else {
                    // No remote document yet: push the local tables
                    val localTables = sheet.tablePreferences.loadTables(current)
                    sheet.tablePreferences.saveTables(current, localTables, syncToFirestore = true)
                }
            }
            2 -> {
                val snapshot = value as QuerySnapshot?
                val error = error as FirebaseFirestoreException?
                val manager = target as RealtimeSyncManager
                @Suppress("UNCHECKED_CAST")
                val handleProductSnapshot = payload as SendChannel<QuerySnapshot>
                // On error nothing is forwarded, and null snapshots are dropped as well.
                if (error != null) {
                    manager.logger.logWarning("RealtimeSync", "Error in product snapshot listener: ${error.message}", error)
                    return
                }
                if (snapshot != null) {
                    handleProductSnapshot.trySend(snapshot)
                }
            }
            else -> {
                val value = value as QuerySnapshot?
                val error = error as FirebaseFirestoreException?
                val applier = target as RemoteChangeApplier
                val shopId = payload as String
                if (error != null) {
                    Logger2.logWarning("AdminCommands", "Remote-change listener failed for $shopId: ${error.message}", error)
                    return
                }
                // Snapshots served from the local cache are skipped, so only server-confirmed
                // changes are applied, and an empty result launches no task.
                if (value == null || value.metadata.isFromCache) return
                val ordered = value.documents.sortedWith(SortComparator(6))
                if (ordered.isEmpty()) return

                // The changes of one snapshot are applied one at a time, in the sorted order.
                applier.commandScope.launch {
                    for (doc in ordered) applier.applyRemoteChange(shopId, doc)
                }
            }
        }
    }
}
