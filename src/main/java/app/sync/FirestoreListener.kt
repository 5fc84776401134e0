/*
 * Receives Firestore snapshot callbacks for one shop and routes each to a handler on
 * RealtimeSyncManager, choosing the handler by listenerType. Work is launched on owner.scope so
 * onEvent returns at once. Errors are dropped or only logged, except a permission failure on the
 * merchant document, which pauses sync and starts a revocation check.
 */
package app.sync

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import app.mapper.NavigationHelper
import kotlinx.coroutines.launch

public class FirestoreListener(
    private val owner: RealtimeSyncManager,
    private val shopId: String,
    private val listenerType: Int) : EventListener<Any> {
    /**
     * value is cast to QuerySnapshot or DocumentSnapshot by branch, so each listenerType must be
     * registered on a query or document of the matching kind, or the cast throws.
     */
    public override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        when (listenerType) {
            0 -> {
                val querySnapshot: QuerySnapshot? = value as QuerySnapshot?
                if (error == null && querySnapshot != null) {
                    owner.scope.launch { owner.handleCustomerSnapshot(querySnapshot, shopId) }
                }
            }
            1 -> {
                val querySnapshot: QuerySnapshot? = value as QuerySnapshot?
                if (error == null && querySnapshot != null) {
                    owner.scope.launch { owner.handleLedgerSnapshot(querySnapshot, shopId) }
                }
            }
            2 -> {
                val querySnapshot: QuerySnapshot? = value as QuerySnapshot?
                if (error == null && querySnapshot != null) {
                    owner.scope.launch { owner.handleStockMovementSnapshot(querySnapshot, shopId) }
                }
            }
            // Only an existing document reaches handleShopDocument; a missing one is dropped
            // without notice.
            3 -> {
                val doc: DocumentSnapshot? = value as DocumentSnapshot?
                if (error == null && doc != null && doc.exists()) {
                    owner.scope.launch { owner.handleShopDocument(doc, shopId) }
                }
            }
            4 -> {
                val snapshot: DocumentSnapshot? = value as DocumentSnapshot?
                if (error != null) {
                    // Only PERMISSION_DENIED is acted on: authState is set to true and
                    // verifyMerchantRevocation decides; other error codes are ignored.
                    if (error.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                        val reason = "Permission denied on merchant document for " + shopId + ". Cloud sync paused; verifying positive revocation..."
                        owner.logger.logWarning("RealtimeSync", reason, null)
                        owner.authRepository.authState.value = true
                        owner.scope.launch { owner.verifyMerchantRevocation(shopId) }
                    }
                } else if (snapshot != null) {
                    // A readable document sets authState back to false. Absence counts as deletion
                    // only when the snapshot came from the server, so a cache miss while offline
                    // never triggers handleMerchantDeleted.
                    if (snapshot.exists()) {
                        owner.authRepository.authState.value = false
                    } else if (!snapshot.metadata.isFromCache) {
                        val reason2 = "Merchant document confirmed deleted by server. Signing out " + shopId
                        owner.logger.logWarning("RealtimeSync", reason2, null)
                        owner.scope.launch { owner.handleMerchantDeleted() }
                    }
                }
            }
            5 -> {
                val categorySnapshot: QuerySnapshot? = value as QuerySnapshot?
                if (error != null) {
                    val message = "Category listener stopped for " + shopId + ": " + error.code
                    owner.logger.logWarning("RealtimeSync", message, null)
                } else if (categorySnapshot != null) {
                    // Only the changes in this event are read, not the full result, and removed
                    // documents are left out, so a deletion in the collection never reaches
                    // applyRemoteCategories from here.
                    val remoteCategories = categorySnapshot.documentChanges.filter { it.type != DocumentChange.Type.REMOVED }
                    val categories = ArrayList<RemoteCategory>()
                    for (change in remoteCategories) {
                        // Documents that toRemoteCategory cannot turn into a RemoteCategory are
                        // skipped.
                        val maybeCategory: RemoteCategory? = NavigationHelper.toRemoteCategory(change.document)
                        if (maybeCategory != null) {
                            categories.add(maybeCategory)
                        }
                    }
                    // No coroutine is launched when nothing usable remains.
                    if (categories.isNotEmpty()) {
                        owner.scope.launch { owner.applyRemoteCategories(shopId, categories) }
                    }
                }
            }
            else -> {
                // Any listenerType other than 0 to 5 is treated as the purchase listener.
                val purchaseSnapshot: QuerySnapshot? = value as QuerySnapshot?
                if (error != null) {
                    val message2 = "Purchase listener stopped for " + shopId + ": " + error.code
                    owner.logger.logWarning("RealtimeSync", message2, null)
                } else if (purchaseSnapshot != null) {
                    owner.scope.launch { owner.handlePurchaseSnapshot(purchaseSnapshot, shopId) }
                }
            }
        }
    }
}
