/*
 * Streams up to the fifty newest merchant notifications into the producer through a snapshot
 * listener and keeps it open until closed. An unusable merchant id, a missing Firestore or a
 * failed attach each send one empty list and close instead.
 */
package app.remote

import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class NotificationSubscription(
    private val scope: ProducerScope<List<*>>,
    private val merchantId: String,
    private val repository: FirestoreAccess
) {
    suspend fun subscribe() {
        // The id "default" is treated the same as a blank id.
        if (merchantId.isBlank() || merchantId == "default") {
            scope.trySend(emptyList<Any>())
            scope.close(null)
            return
        }

        val db = repository.getFirestore()
        if (db == null) {
            scope.trySend(emptyList<Any>())
            scope.close(null)
            return
        }

        // Any exception while building the query or attaching the listener becomes null.
        val reg = runCatching {
            db.collection("merchants").document(merchantId)
                .collection("notifications")
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(50)
                .addSnapshotListener(SnapshotListener(scope, 0))
        }.getOrNull()

        if (reg == null) {
            scope.trySend(emptyList<Any>())
            scope.close(null)
            return
        }

        // Suspends until the channel is closed or cancelled, then runs the ListenerRemover built
        // from this registration.
        scope.awaitClose(
            ListenerRemover(scope, reg)
        )
    }
}
