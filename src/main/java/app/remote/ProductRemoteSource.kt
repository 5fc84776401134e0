/*
 * Reads and writes a shop's product documents under shops/{shopId}/products in Firestore,
 * suspending on each task with await. Every method first calls firestore(), which refuses to run
 * when no Firebase app is registered for the context. Reads turn document maps into RemoteProduct
 * through RemoteProductParser.parseRemoteProduct. Writes run as Firestore transactions whose bodies come from
 * separate transaction objects, and saveProduct passes itself to its transaction.
 */
package app.remote

import android.content.Context
import app.compat.RemoteProductParser
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Transaction
import kotlinx.coroutines.tasks.await

class ProductRemoteSource(val context: Context) {

    /**
     * Throws IllegalStateException before any Firestore access when no FirebaseApp is initialised,
     * so every method here fails with that message when Firebase is not set up.
     */
    fun firestore(): FirebaseFirestore {
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    suspend fun fetchProduct(shopId: String, productId: String): RemoteProduct? {
        val db = firestore()
        val snap = db.collection("shops").document(shopId)
            .collection("products").document(productId).get().await()
        // A missing document has null data, so an absent product gives null rather than an error.
        val data = snap.data ?: return null
        return RemoteProductParser.parseRemoteProduct(shopId, snap.id, data)
    }

    suspend fun fetchProducts(shopId: String, updatedSince: Long): List<RemoteProduct> {
        val db = firestore()
        var query: Query = db.collection("shops").document(shopId).collection("products")
        // Only products changed since the given timestamp
        if (updatedSince > 0) {
            query = query.whereGreaterThanOrEqualTo("updatedAt", updatedSince)
        }
        val snapshot = query.get().await()
        val products = mutableListOf<RemoteProduct>()
        snapshot.documents.forEach { doc ->
            val data = doc.data
            // Documents without data, or whose map productFromMap turns into null, are dropped
            // instead of failing the whole batch.
            val product = if (data != null) {
                RemoteProductParser.parseRemoteProduct(shopId, doc.id, data)
            } else {
                null
            }
            if (product != null) {
                products.add(product)
            }
        }
        return products
    }

    suspend fun updateStock(shopId: String, productId: String, delta: Long): Any? {
        val db = firestore()
        val productRef = db.collection("shops").document(shopId)
            .collection("products").document(productId)
        return db.runTransaction(productTransaction(productRef, delta)).await()
    }

    /** Adds delta to the stored stockQuantity; a missing product is left alone and gives null. */
    private fun productTransaction(productRef: DocumentReference, delta: Long) = Transaction.Function<Double?> { transaction ->
        val snapshot = transaction.get(productRef)
        if (!snapshot.exists()) return@Function null
        val stock = (snapshot.getDouble("stockQuantity") ?: 0.0) + delta
        transaction.update(productRef, "stockQuantity", stock)
        stock
    }

    suspend fun saveProduct(
        shopId: String,
        product: ProductEntity,
        includeStock: Boolean,
        movements: List<StockMovementEntity>
    ): Any {
        val db = firestore()
        val shopRef = db.collection("shops").document(shopId)
        val productRef = shopRef.collection("products").document(product.id)
        // Stock movement documents sit beside products under the shop and reuse each movement's
        // id, and movementRefs keeps the same order as movements.
        val movementRefs = movements.map { movement ->
            shopRef.collection("stockMovements").document(movement.id)
        }

        return db.runTransaction(
            ProductUpdateTransaction(
                productRef = productRef,
                movementRefs = ArrayList(movementRefs),
                allowStockUpdate = includeStock,
                mapper = this,
                product = product,
                movements = movements,
                shopId = shopId
            )
        ).await()
    }
}
