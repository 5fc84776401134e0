/*
 * Keeps a shop's support requests in two places: a JSON array cached in SharedPreferences under
 * "requests_<shopId>" and documents in the Firestore "supportRequests" collection. Every write
 * updates the local cache first and then attempts the remote call inside runCatching. If Firebase
 * is not set up or the network fails, the cached change still stands. Cached rows and remote
 * documents are matched by a "createdAt_message" key, and by document id once one is known.
 * Archive state is also recorded in a string set under "archived_requests_<shopId>", so isArchived
 * can answer from preferences alone.
 */
package app.remote

import android.content.Context
import android.content.SharedPreferences
import app.model.ShopInfo
import kotlinx.coroutines.tasks.await
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject

class SupportRequestRepository(val context: Context) {

    /**
     * Built on first access, so creating the repository does not touch preferences.
     */
    private val preferences = lazy {
        context.getSharedPreferences("support_requests_cache", Context.MODE_PRIVATE)
    }

    fun getPreferences(): SharedPreferences {
        return preferences.value
    }

    suspend fun submitRequest(
        shopInfo: ShopInfo,
        settings: SettingsEntity,
        message: String,
        diagnosticsPayload: String,
        attachmentUrl: String?
    ) {
        val now = System.currentTimeMillis()
        val user = FirebaseAuth.getInstance().currentUser
        // Prefer the signed-in Firebase user's uid and e-mail; otherwise fall back to the stored values.
        val authUid = user?.uid ?: shopInfo.userId
        // With no signed-in e-mail, a blank contactEmail falls through to shopInfo.email.
        val authEmail = user?.email ?: settings.contactEmail.ifBlank { shopInfo.email }

        val payload = mutableMapOf<String, Any>(
            "shopId" to shopInfo.shopId,
            "shopName" to settings.shopName,
            "ownerName" to settings.ownerName,
            "email" to authEmail,
            "phone" to settings.contactPhone,
            "city" to settings.city,
            "authUid" to authUid,
            "message" to message,
            "diagnosticsPayload" to diagnosticsPayload,
            "status" to "NEW",
            "createdAt" to now,
            "updatedAt" to now
        )
        // The map's values are non-null Any, so the key is added only when a URL exists.
        attachmentUrl?.let { payload["attachmentUrl"] = it }

        val cachedRequests = loadCachedRequests(shopInfo.shopId).toMutableList()
        // Index 0 keeps the cached list newest-first.
        cachedRequests.add(0, payload)
        saveCachedRequests(shopInfo.shopId, cachedRequests)

        // Remote failures, including getFirestore throwing, are discarded. A cached row written
        // while offline has no "id", so fetchRequests later pairs it with its remote copy by the
        // createdAt_message key.
        runCatching {
            val collection = getFirestore().collection("supportRequests")
            collection.add(payload).await()
        }
    }

    suspend fun fetchRequests(shopId: String): List<Map<String, Any?>> {
        val cachedRequests = loadCachedRequests(shopId).toMutableList()
        val authUid = FirebaseAuth.getInstance().currentUser?.uid
        val remoteRequests = runCatching {
            val collection = getFirestore().collection("supportRequests")
            // A signed-in non-blank uid filters by authUid. Otherwise every request for the shop
            // is fetched by shopId.
            val query = authUid
                ?.takeIf { it.isNotBlank() }
                ?.let { collection.whereEqualTo("authUid", it) }
                ?: collection.whereEqualTo("shopId", shopId)
            val snapshot = query.get().await()
            // Documents with null data are dropped. The Firestore id is copied into the row as
            // "id".
            snapshot.documents.mapNotNull { doc ->
                doc.data?.toMutableMap()?.apply {
                    put("id", doc.id)
                }
            }
        }.getOrDefault(emptyList())

        // Insertion order keeps cached rows first and appends remote-only rows after them. For
        // example, createdAt 1700 and message "Help" give the key "1700_Help". Cached rows sharing
        // a key collapse into the last one.
        val mergedById = LinkedHashMap<String, Map<String, Any?>>()
        cachedRequests.forEach { item ->
            val key = "${item["createdAt"]}_${item["message"]}"
            mergedById[key] = item
        }
        // Remote fields override cached ones for matching rows.
        remoteRequests.forEach { remote ->
            val key = "${remote["createdAt"]}_${remote["message"]}"
            val cached = mergedById[key]
            val merged = if (cached == null) {
                remote
            } else {
                cached.toMutableMap().apply { putAll(remote) }
            }
            mergedById[key] = merged
        }

        val merged = mergedById.values.toList()
        // An empty or failed remote fetch leaves the stored cache as it was.
        if (remoteRequests.isNotEmpty()) {
            saveCachedRequests(shopId, merged)
        }

        return merged
    }

    /**
     * A row counts as archived by its own flag, by its createdAt_message key, or by its document
     * id in the archived set.
     */
    fun isArchived(shopId: String, item: Map<String, Any?>): Boolean {
        if (item["archivedByMerchant"] == true) return true
        val key = "${item["createdAt"]}_${item["message"]}"
        val archived = getPreferences().getStringSet("archived_requests_$shopId", emptySet()) ?: emptySet()
        if (archived.contains(key)) return true
        val docId = item["id"] as? String
        return docId != null && archived.contains(docId)
    }

    suspend fun archiveRequest(shopId: String, docId: String, createdAt: Long, message: String) {
        val key = "${createdAt}_$message"
        // The stored set is copied into a mutable set before adding to it.
        val archived = getPreferences().getStringSet("archived_requests_$shopId", emptySet())?.toMutableSet()
            ?: mutableSetOf()
        // Both the key and the id are stored, so rows with or without an "id" are later
        // recognised.
        archived.add(key)
        if (docId.isNotBlank()) {
            archived.add(docId)
        }
        getPreferences().edit().putStringSet("archived_requests_$shopId", archived).apply()

        // Cached rows are flagged by the same key-or-id match used for the archived set.
        val cachedRequests = loadCachedRequests(shopId).map { item ->
            val itemKey = "${item["createdAt"]}_${item["message"]}"
            val itemId = item["id"] as? String
            if (itemKey == key || (itemId != null && itemId == docId)) {
                item.toMutableMap().apply {
                    put("archivedByMerchant", true)
                }
            } else {
                item
            }
        }
        saveCachedRequests(shopId, cachedRequests)

        runCatching {
            val collection = getFirestore().collection("supportRequests")
            // Without a document id, the first document matching shopId, message and createdAt is
            // updated. If shopId or message is blank, the remote step is skipped.
            if (docId.isBlank()) {
                if (shopId.isBlank() || message.isBlank()) {
                    return@runCatching
                }
                val snapshot = (collection.whereEqualTo("shopId", shopId)
                        .whereEqualTo("message", message)
                        .whereEqualTo("createdAt", createdAt)
                        .get()).await()
                snapshot.documents.firstOrNull()?.reference?.let { ref ->
                    ref.update("archivedByMerchant", true).await()
                }
            } else {
                collection.document(docId).update("archivedByMerchant", true).await()
            }
        }
    }

    /**
     * Remote steps sit in their own runCatching blocks, so their failures never turn the returned
     * Result into a failure.
     */
    suspend fun replyToRequest(docId: String, shopId: String, message: String, reply: String): Result<Unit> = runCatching {
        val now = System.currentTimeMillis()
        var resolvedDocId = docId
        // A blank docId is resolved by querying shopId plus message with limit 1. If that lookup
        // fails or finds nothing, resolvedDocId stays empty and only the cache is updated.
        if (resolvedDocId.isBlank() && shopId.isNotBlank() && message.isNotBlank()) {
            runCatching {
                val collection = getFirestore().collection("supportRequests")
                val snapshot = (collection.whereEqualTo("shopId", shopId)
                        .whereEqualTo("message", message)
                        .limit(1)
                        .get()).await()
                resolvedDocId = snapshot.documents.firstOrNull()?.id.orEmpty()
            }
        }

        if (resolvedDocId.isNotBlank()) {
            runCatching {
                val replyEntry = mapOf(
                    "reply" to reply,
                    "repliedAt" to now,
                    "repliedBy" to "Merchant",
                    "status" to "OPEN"
                )
                // arrayUnion appends this entry to replyHistory without rewriting the existing
                // array.
                val replyHistoryField = FieldValue.arrayUnion(replyEntry)
                val update = mapOf(
                    "merchantReply" to reply,
                    "status" to "OPEN",
                    "updatedAt" to now,
                    "replyHistory" to replyHistoryField
                )
                getFirestore().collection("supportRequests").document(resolvedDocId).update(update).await()
            }
        }

        val cachedRequests = loadCachedRequests(shopId).map { item ->
            val matchesById = docId.isNotBlank() && item["id"] == docId
            val matchesByMessage = docId.isBlank() && message.isNotBlank() && item["message"] == message
            if (matchesById || matchesByMessage) {
                item.toMutableMap().apply {
                    put("merchantReply", reply)
                    put("status", "OPEN")
                    put("updatedAt", now)
                }
            } else {
                item
            }
        }
        saveCachedRequests(shopId, cachedRequests)
    }

    fun getFirestore(): FirebaseFirestore {
        // Throws when no FirebaseApp is initialised. Every caller here runs inside runCatching.
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    fun loadCachedRequests(shopId: String): List<Map<String, Any?>> {
        // A missing key yields an empty list. Malformed JSON is caught below and also yields an
        // empty list.
        val raw = getPreferences().getString("requests_$shopId", null) ?: return emptyList()
        return try {
            val jsonArray = JSONArray(raw)
            val list = mutableListOf<Map<String, Any?>>()
            repeat(jsonArray.length()) { index ->
                val obj = jsonArray.getJSONObject(index)
                val map = mutableMapOf<String, Any?>()
                obj.keys().forEach { key ->
                    map[key] = obj.get(key)
                }
                list.add(map)
            }
            list
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun saveCachedRequests(shopId: String, list: List<Map<String, Any?>>) {
        try {
            val jsonArray = JSONArray()
            list.forEach { map ->
                val obj = JSONObject()
                // In org.json, putting a null value removes that key, so null fields are absent
                // after a reload.
                map.forEach { (key, value) -> obj.put(key, value) }
                jsonArray.put(obj)
            }
            // apply() writes asynchronously. A failure while building the JSON leaves the previous
            // cache in place.
            getPreferences().edit().putString("requests_$shopId", jsonArray.toString()).apply()
        } catch (_: Exception) {
            // ignore cache errors
        }
    }
}
