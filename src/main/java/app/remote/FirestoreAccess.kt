/*
 * Looks up Firestore without ever throwing and uses it to mark one merchant notification as read.
 * Callers get a Result instead of exceptions, and a missing Firebase setup simply skips the write.
 */
package app.remote

import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class FirestoreAccess {
    /**
     * Returns null only when both attempts fail; if the first yields null because no app is
     * listed, the second still tries the default instance.
     */
    fun getFirestore(): FirebaseFirestore? {
        return try {
            val app = FirebaseApp.getInstance()
            val apps = FirebaseApp.getApps(app.applicationContext)
            if (apps.isNotEmpty()) {
                FirebaseFirestore.getInstance()
            } else {
                null
            }
        } catch (ex: Throwable) {
            null
        } ?: try {
            FirebaseFirestore.getInstance()
        } catch (ex: Throwable) {
            null
        }
    }

    @JvmName("markNotificationRead") // ResultWrapContinuation (Java) calls it under this name.
    suspend fun markNotificationRead(merchantId: String, notificationId: String): Result<Unit> {
        return runCatching<Unit> {
            if (merchantId.isBlank() || notificationId.isBlank()) {
                // This return leaves markNotificationRead itself, so blank ids count as success
                // with no write.
                return Result.success(Unit)
            }
            val firestore = getFirestore() ?: return Result.success(Unit)
            val doc = firestore.collection("merchants")
                .document(merchantId)
                .collection("notifications")
                .document(notificationId)
            val data = mapOf(
                "read" to true,
                "readAt" to FieldValue.serverTimestamp()
            )
            doc.update(data).await()
        }
    }

    /** The merchant's broadcast notifications (merchants/{id}/notifications), each with its document id as "id"; empty without Firestore or on failure. */
    suspend fun fetchBroadcasts(merchantId: String): List<Map<String, Any?>> = runCatching {
        val firestore = getFirestore() ?: return emptyList()
        firestore.collection("merchants").document(merchantId).collection("notifications").get().await()
            .documents.mapNotNull { doc -> doc.data?.toMutableMap()?.apply { put("id", doc.id) } }
    }.getOrDefault(emptyList())
}
