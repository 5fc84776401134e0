/*
 * Writes one product and its new stock movements to Firestore inside a transaction. The remote
 * stock figure changes only when the caller allows it or the product is not there yet, and the
 * function returns whether stock was written.
 */
package app.remote

import app.mapper.toFirestoreMap
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.google.firebase.firestore.DocumentReference

internal class ProductUpdateTransaction(
    private val productRef: DocumentReference,
    private val movementRefs: ArrayList<DocumentReference>,
    private val allowStockUpdate: Boolean,
    private val mapper: ProductRemoteSource,
    private val product: ProductEntity,
    private val movements: List<StockMovementEntity>,
    private val shopId: String
) : com.google.firebase.firestore.Transaction.Function<Boolean> {
    override fun apply(transaction: com.google.firebase.firestore.Transaction): Boolean {
        // All reads happen before any write, as Firestore transactions require; the movement reads
        // are indexed in step with movements, so both lists must share length and order.
        val snapshot = transaction.get(productRef)
        // A document lacking a name field counts as absent, so it gets stock even when
        // allowStockUpdate is false.
        val exists = snapshot.exists() && snapshot.contains("name")
        val movementSnapshots = movementRefs.map { ref -> transaction.get(ref).exists() }
        // Stock is only written when allowed or when the product does not exist remotely yet.
        val shouldUpdate = allowStockUpdate || !exists
        val payload = mutableMapOf<String, Any?>(
            "id" to product.id,
            "name" to product.name,
            "sku" to product.sku,
            "barcode" to product.barcode,
            "price" to product.price,
            "purchasePrice" to product.purchasePrice,
            "measurementUnit" to product.measurementUnit,
            "imagePath" to product.imagePath,
            "category" to product.category,
            "brand" to product.brand,
            "isActive" to product.isActive,
            "createdAt" to product.createdAt,
            "updatedAt" to product.updatedAt,
            "parentId" to product.parentId,
            "hasVariants" to product.hasVariants,
            "variantAxes" to product.variantAxes,
            "variantValues" to product.variantValues
        )
        if (shouldUpdate) {
            payload["stockQuantity"] = product.stockQuantity
            movements.forEachIndexed { index, movement ->
                if (!movementSnapshots[index]) {
                    // Movements already stored are skipped, so a retried transaction does not
                    // write them again.
                    transaction.set(movementRefs[index], toFirestoreMap(shopId, movement))
                }
            }
        }
        // Merge keeps remote fields not in payload; e.g. with allowStockUpdate false and an
        // existing named product, stockQuantity is left out and the remote stock stays as it was.
        transaction.set(productRef, payload, com.google.firebase.firestore.SetOptions.merge())
        return shouldUpdate
    }
}
