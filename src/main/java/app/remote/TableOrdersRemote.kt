/*
 * Finds a shop's table-orders settings document in Firestore. It returns null instead of throwing
 * when Firebase is absent or cannot start.
 */
package app.remote

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Remote source for restaurant table orders.
 *
 * Firestore document structure:
 *   shops/{shopId}/settings/table_orders
 */
class TableOrdersRemote(val context: Context) {

    /** Null when Firebase is not configured or its instance cannot be obtained. */
    fun docRef(shopId: String): DocumentReference? {
        // runCatching turns any exception from getInstance into null, so callers only need a null
        // check.
        val db = runCatching {
            if (FirebaseApp.getApps(context).isEmpty()) null else FirebaseFirestore.getInstance()
        }.getOrNull()
        // The null-aware calls carry a null db through the whole chain, so a path is built only
        // when Firestore is available.
        return db?.collection("shops")?.document(shopId)
            ?.collection("settings")?.document("table_orders")
    }

    suspend fun syncTableOrders(shopId: String, order: RemoteTableOrder){
        withContext(Dispatchers.IO) {
            // Each table's order sits in the document's "orders" map under the table name, where
            // the table sheet's listener reads it back; merge leaves the other tables alone.
            docRef(shopId)?.set(mapOf("orders" to mapOf(order.tableName to order.toMap())), SetOptions.merge())?.await()
        }
    }

    suspend fun syncShopSettings(shopId: String, settingsJson: String) {
        withContext(Dispatchers.IO) {
        }
    }
}
