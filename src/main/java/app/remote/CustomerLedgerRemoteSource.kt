/*
 * Downloads a shop's customer ledger entries from Firestore, ordered by createdAt, and turns each
 * document into a CustomerLedgerEntity marked SYNCED, filling defaults for missing or mistyped
 * fields.
 */
package app.remote

import android.content.Context
import app.core.getStringOrEmpty
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CustomerLedgerRemoteSource(val context: Context) {

    fun firestore(): FirebaseFirestore {
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    suspend fun fetchCustomerLedger(shopId: String, since: Long): List<CustomerLedgerEntity> {
        val db = firestore()
        var query = db.collection("shops").document(shopId)
            .collection("customerLedger")
            .orderBy("createdAt")

        // The bound is strict, so an entry created exactly at since is not fetched again; a value
        // of 0 or less reads the whole ledger.
        if (since > 0L) {
            query = query.whereGreaterThan("createdAt", since)
        }

        val snapshot = query.get().await()
        val entries = mutableListOf<CustomerLedgerEntity>()

        snapshot.documents.forEach { doc ->
            val data = doc.data ?: return@forEach
            // A stored id wins unless blank, in which case the Firestore document id is used.
            val id = getStringOrEmpty("id", data).takeIf { !it.isBlank() } ?: doc.id
            val customerId = getStringOrEmpty("customerId", data)
            val saleId = data["saleId"] as? String
            // A non-numeric or absent amount becomes 0.0, and a saleId that is not a String
            // becomes null.
            val amount = (data["amount"] as? Number)?.toDouble() ?: 0.0
            
            // Older documents store the entry type under "type"
            val entryType = getStringOrEmpty("entryType", data).takeIf { !it.isBlank() }
                ?: getStringOrEmpty("type", data).takeIf { !it.isBlank() }
                ?: "PAYMENT"
            
            val note = getStringOrEmpty("note", data)
            val createdAt = (data["createdAt"] as? Number)?.toLong() ?: 0L

            // Every fetched row gets status SYNCED, whatever the document holds.
            entries.add(
                CustomerLedgerEntity(
                    id = id,
                    shopId = shopId,
                    customerId = customerId,
                    saleId = saleId,
                    amount = amount,
                    entryType = entryType,
                    note = note,
                    createdAt = createdAt,
                    syncStatus = "SYNCED"
                )
            )
        }

        return entries
    }
}
