/*
 * Serves as one Firestore listener class for two jobs, chosen by kind. One is a request-list
 * listener that merges each snapshot into a per-restaurant cache and hands the result to
 * onChanged. The other is a sale listener that launches a SaleSnapshotProcessor on the manager's
 * scope. The public constructors fix kind and store their arguments in the untyped owner and
 * callback fields, which onEvent casts back, so each kind depends on that exact pairing.
 */
package app.remote

import app.sync.RealtimeSyncManager
import app.sync.SaleSnapshotProcessor
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class SnapshotListener2 : EventListener<Any> {
    // 0: request list listener, 1: sale snapshot listener
    val kind: Int
    val owner: Any
    val callback: Any
    val key: String

    constructor(
        syncStates: SupportRequestRepository,
        restaurantId: String,
        onOrdersChanged: ProducerScope<List<Map<String, Any?>>>
    ) : this(0, syncStates as Any, onOrdersChanged as Any, restaurantId)

    constructor(
        ignoreInitial: Ref.BooleanRef,
        manager: RealtimeSyncManager,
        restaurantId: String
    ) : this(1, ignoreInitial as Any, manager as Any, restaurantId)

    private constructor(
        kind: Int,
        owner: Any,
        callback: Any,
        key: String
    ) {
        this.kind = kind
        this.owner = owner
        this.callback = callback
        this.key = key
    }

    override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        when (this.kind) {
            0 -> {
                val value = value as QuerySnapshot?
                val error = error as FirebaseFirestoreException?
                if (error == null && value != null) {
                    @Suppress("UNCHECKED_CAST")
                    val onChanged = callback as ProducerScope<List<Map<String, Any?>>>
                    val syncStates = owner as SupportRequestRepository

                    val list = value.documents
                    val freshRequests = ArrayList<Map<String, Any?>>()
                    for (doc in list) {
                        val mapData = doc.data ?: continue
                        val mutableMap = mapData.toMutableMap()
                        // The document id is written into each map, replacing any stored id field.
                        mutableMap["id"] = doc.id
                        freshRequests.add(mutableMap)
                    }

                    val restaurantId = this.key

                    // Merge cached and fresh entries keyed by createdAt and message; fresh fields win
                    val existing = syncStates.loadCachedRequests(restaurantId)
                    // LinkedHashMap keeps cached entries in their stored order; a fresh entry with
                    // a known key replaces the value in place, and new keys are appended. Example:
                    // cached {createdAt=5, message=hi, status=new} and fresh {createdAt=5,
                    // message=hi, status=done, id=a} share key 5_hi and merge to status=done plus
                    // id=a. Entries missing both fields all share key null_null and collapse to
                    // one, and cached entries are never dropped here.
                    val merged = LinkedHashMap<String, Map<String, Any?>>()
                    for (old in existing) {
                        merged["${old["createdAt"]}_${old["message"]}"] = old
                    }
                    for (fresh in freshRequests) {
                        val mergeKey = "${fresh["createdAt"]}_${fresh["message"]}"
                        val mergedMapData = merged[mergeKey]
                        val finalMap = if (mergedMapData != null) {
                            val mutableMerged = mergedMapData.toMutableMap()
                            mutableMerged.putAll(fresh)
                            mutableMerged
                        } else {
                            fresh
                        }
                        merged[mergeKey] = finalMap
                    }

                    val finalList = merged.values.toList()
                    syncStates.saveCachedRequests(restaurantId, finalList)

                    onChanged.trySend(finalList)
                }
            }
            else -> {
                val value = value as QuerySnapshot?
                val error = error as FirebaseFirestoreException?
                val ignoreInitial = owner as Ref.BooleanRef
                val manager = callback as RealtimeSyncManager
                if (error == null && value != null) {
                    // Only the first delivered snapshot counts as the initial one
                    val isInitial = !ignoreInitial.element
                    ignoreInitial.element = true

                    val processor = SaleSnapshotProcessor(value, manager, this.key, isInitial)
                    manager.scope.launch { processor.process() }
                }
            }
        }
    }
}
