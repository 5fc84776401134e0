/*
 * Merges a product read from Firestore into the local row. Local edits that are not uploaded yet
 * and are newer than the remote copy win, unless the caller reactivates the product. Otherwise the
 * remote fields win, the purchase price and stock only where the remote document carried them, and
 * stock moved locally but not yet uploaded (currentStock, the unsent movements' sum) is added on top
 * of the remote stock.
 * Fields that only the device keeps (variants and modifiers JSON, image URL, item type) stay.
 */
package app.merge

import com.oblelin.datafleepos.data.local.entity.ProductEntity

object ProductMerger {
    @JvmStatic
    fun merge(
        remote: ProductEntity,
        local: ProductEntity?,
        currentStock: Double,
        remotePurchasePriceValid: Boolean,
        remoteStockPresent: Boolean,
        reactivate: Boolean,
    ): ProductEntity {
        if (local == null) {
            val stock = if (remoteStockPresent) remote.stockQuantity else 0.0
            return remote.copy(stockQuantity = stock + currentStock, syncStatus = "SYNCED")
        }
        if (!reactivate && local.syncStatus != "SYNCED" && local.updatedAt > remote.updatedAt) {
            return local
        }
        return remote.copy(
            purchasePrice = if (remotePurchasePriceValid) remote.purchasePrice else local.purchasePrice,
            purchasePricePaise = if (remotePurchasePriceValid) remote.purchasePricePaise else local.purchasePricePaise,
            stockQuantity = if (remoteStockPresent) remote.stockQuantity + currentStock else local.stockQuantity,
            imagePath = remote.imagePath.ifBlank { local.imagePath },
            createdAt = if (remote.createdAt > 0L) remote.createdAt else local.createdAt,
            variantsJson = local.variantsJson,
            modifiersJson = local.modifiersJson,
            imageUrl = local.imageUrl,
            itemType = local.itemType,
            syncStatus = "SYNCED",
        )
    }
}
