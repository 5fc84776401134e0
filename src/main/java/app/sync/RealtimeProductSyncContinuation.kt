/*
 * Applies a batch of realtime product document changes to the local product table. Stock totals
 * per product are summed from stock movements once, before the loop. Each document is then parsed
 * and handled in one of three ways. Nameless stubs are skipped with a warning. Documents flagged
 * as deleted are removed locally. All others are merged with the local row and stock total, and
 * written only when the result differs.
 */
package app.sync

import app.compat.RemoteProductParser
import app.merge.ProductMerger
import com.google.firebase.firestore.DocumentChange

/**
 * The movement sums are read once for the whole batch, so each product below takes its stock from
 * this map instead of a query.
 */
internal suspend fun RealtimeSyncManager.applyProductChanges(storeId: String, changes: List<DocumentChange>) {
    val stockByProduct = stockMovementDao.getPendingDeltas(storeId)
        .associate { it.productId to it.delta }
    for (change in changes) {
        val remote = RemoteProductParser.parseRemoteProduct(storeId, change.document.id, change.document.data)
        val productId = remote.product.id
        // The stub check comes first, so a nameless document is never deleted or merged, even if
        // it also carries a deleted flag.
        when {
            remote.isStub -> logger.logWarning(
                "RealtimeSync",
                "Ignoring product document ${change.document.id} without a name (stock-only stub).",
                null,
            )

            remote.isDeleted -> {
                productDao.deleteProductsByIds(storeId, listOf(productId))
                logger.logInfo("RealtimeSync", "Realtime deleted product ${remote.product.name} (${remote.product.id})")
            }

            else -> {
                val localEntity = productDao.getProductsByIds(storeId, listOf(productId)).firstOrNull()
                // A product with no stock movements counts as 0.0 stock.
                val localStock = stockByProduct[productId] ?: 0.0
                // Merge the cloud product with the local copy and its local stock total.
                val merged = ProductMerger.merge(
                    remote = remote.product,
                    local = localEntity,
                    currentStock = localStock,
                    remotePurchasePriceValid = remote.hasPurchasePrice,
                    remoteStockPresent = remote.hasStock,
                    false,
                )
                // Equality decides the write: if the merge reproduces the local row, nothing is
                // written or logged.
                if (merged != localEntity) {
                    productDao.insertAll(listOf(merged))
                    logger.logInfo(
                        "RealtimeSync",
                        "Realtime updated product ${merged.name} (${merged.id}), active=${merged.isActive}, stock=${merged.stockQuantity} (cloud=${remote.product.stockQuantity})",
                    )
                }
            }
        }
    }
}
