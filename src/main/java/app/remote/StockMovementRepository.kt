/*
 * Pushes local stock movements to a shop in Firestore through a transaction and pulls remote
 * movements back as synced entities. Both paths use getFirestore, which throws when no Firebase
 * app is set up, and both address movements under the shop's stockMovements collection keyed by
 * movement id.
 */
package app.remote

import app.core.getStringOrEmpty
import android.content.Context
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class StockMovementRepository(
    private val context: Context
) {
    fun getFirestore(): FirebaseFirestore {
        val apps = FirebaseApp.getApps(context)
        if (apps.isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    suspend fun applyStockMovements(
        shopId: String,
        productId: String,
        movements: List<StockMovementEntity>,
        affectedProductIds: Set<String>
    ): Double {
        // An empty list returns 0.0 without touching Firebase, so no configuration error is raised
        // either.
        if (movements.isEmpty()) return 0.0
        val firestore = getFirestore()
        val shopRef = firestore.collection("shops").document(shopId)
        // A blank productId gives a null reference, which StockMovementTransaction receives as is.
        val productRef = if (productId.isBlank()) null else shopRef.collection("products").document(productId)
        val movementRefs = movements.map { movement ->
            shopRef.collection("stockMovements").document(movement.id)
        }
        // The result is whatever Double the transaction function returns; await suspends until the
        // commit finishes or throws.
        return firestore.runTransaction(
            StockMovementTransaction(productRef, ArrayList(movementRefs), movements, shopId, affectedProductIds)
        ).await()
    }

    suspend fun fetchStockMovements(
        shopId: String,
        updatedSince: Long
    ): List<StockMovementEntity> {
        val firestore = getFirestore()
        val baseQuery = firestore.collection("shops")
            .document(shopId)
            .collection("stockMovements")
            .orderBy("createdAt")
        val query = if (updatedSince > 0) {
            // Strictly greater, so a movement created exactly at updatedSince is not fetched
            // again; zero or a negative value fetches every movement in createdAt order.
            baseQuery.whereGreaterThan("createdAt", updatedSince)
        } else {
            baseQuery
        }
        val result = query.get().await()
        return result.documents.mapNotNull { snapshot ->
            val data = snapshot.data ?: return@mapNotNull null
            StockMovementEntity(
                id = getStringOrEmpty("id", data).ifBlank { snapshot.id },
                clientMovementId = getStringOrEmpty("clientMovementId", data).ifBlank { snapshot.id },
                shopId = shopId,
                productId = getStringOrEmpty("productId", data),
                saleId = data["saleId"] as? String,
                quantityDelta = (data["quantityDelta"] as? Number)?.toDouble() ?: 0.0,
                movementType = getStringOrEmpty("movementType", data),
                reason = getStringOrEmpty("reason", data),
                createdAt = (data["createdAt"] as? Number)?.toLong() ?: 0L,
                syncStatus = "SYNCED"
            )
        }
    }
}
