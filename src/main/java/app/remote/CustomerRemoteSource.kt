/*
 * Downloads one shop's customer documents from Firestore and turns each into a CustomerEntity
 * marked SYNCED. fetchCustomers first calls getFirestore, which throws when no FirebaseApp is
 * configured. It then reads either the whole customers collection or only the changed documents.
 * Each field is mapped with a default when it is missing or has the wrong type.
 */
package app.remote

import android.content.Context
import app.core.getStringOrEmpty
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/** Source for downloading Customers from Firestore. */
class CustomerRemoteSource(val context: Context) {

    fun getFirestore(): FirebaseFirestore {
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    /** The name the sync job (SyncJob kind 14) calls it by, as the other remote sources have it. */
    fun firestore(): FirebaseFirestore = getFirestore()

    suspend fun fetchCustomers(shopId: String, updatedSince: Long): List<CustomerEntity> {
        val db = getFirestore()
        val collection = db.collection("shops").document(shopId).collection("customers")
        
        // A zero or negative updatedSince downloads everything. The filter is inclusive, so a
        // customer stamped exactly at updatedSince is returned again on the next call.
        val snapshot = if (updatedSince > 0) {
            collection.whereGreaterThanOrEqualTo("updatedAt", updatedSince)
                .get().await()
        } else {
            collection.get().await()
        }

        val customers = mutableListOf<CustomerEntity>()
        for (doc in snapshot.documents) {
            // Documents without data are skipped rather than stored with empty fields.
            val data = doc.data ?: continue
            // A missing or blank id field falls back to the Firestore document id.
            val id = getStringOrEmpty("id", data).ifBlank { doc.id }
            val name = getStringOrEmpty("name", data)
            val phone = getStringOrEmpty("phone", data)
            // A missing or non-Boolean isActive counts as active, and unreadable timestamps become
            // 0.
            val isActive = data["isActive"] as? Boolean ?: true
            val createdAt = (data["createdAt"] as? Number)?.toLong() ?: 0L
            val updatedAt = (data["updatedAt"] as? Number)?.toLong() ?: 0L

            customers.add(
                CustomerEntity(
                    id = id,
                    shopId = shopId,
                    name = name,
                    phone = phone,
                    isActive = isActive,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    syncStatus = "SYNCED"
                )
            )
        }
        return customers
    }
}
