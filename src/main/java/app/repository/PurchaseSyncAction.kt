/*
 * Records a purchase invoice. It inserts the purchase and its items, then, for each item whose
 * product is found, adds the quantity to stock, updates the purchase cost when the new cost is
 * positive, logs an inward stock movement and queues sync keys. Product updates are gathered in a
 * map first and written in bulk, so several lines for the same product add up. If payNow is set
 * and the purchase is a paid cash purchase, an expense is also recorded.
 */
package app.repository

import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.util.UUID

class PurchaseSyncAction(
    private val repository: PurchaseRepository,
    private val purchaseEntity: PurchaseEntity,
    private val items: List<PurchaseItemEntity>,
    private val storeId: String,
    private val timestamp: Long,
    private val payNow: Boolean
) {

    suspend fun run() {
        val syncQueueDao = repository.syncQueueDao
        val productDao = repository.productDao
        val stockMovementDao = repository.stockMovementDao
        val purchaseDao = repository.purchaseDao
        
        purchaseDao.insertPurchase(purchaseEntity)
        purchaseDao.insertItems(items)
        
        // Keyed by item.productId, so a later line reuses the updated copy. For example, lines of
        // 5 and 3 on a product with stock 10 give 18, not 13.
        var updatedProducts = LinkedHashMap<String, ProductEntity>()
        var updatedProductIds = LinkedHashSet<String>()
        var stockMovements = ArrayList<StockMovementEntity>()
        var queueKeys = ArrayList<SyncQueueEntity>()
        
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val cachedProduct = updatedProducts[item.productId]
            // If no product is found, the item is skipped: there is no stock change and no
            // movement, but the purchase and item rows inserted above remain.
            val product = cachedProduct ?: productDao.getProductsByIds(storeId, listOf(item.productId)).firstOrNull()
            
            if (product == null) {
                continue
            } else {
                val oldPurchasePrice = product.purchasePrice
                val oldStock = product.stockQuantity
                val newStock = oldStock + item.quantity
                val newCost = item.unitCost
                val currentTime = item.productId
                
                // A zero or negative cost keeps the old price. The double and paise fields are
                // chosen by the same test, so they always come from the same source.
                val updatedPrice = if (newCost > 0.0) newCost else oldPurchasePrice
                val updatedPricePaise = if (newCost > 0.0) {
                    item.unitCostPaise
                } else {
                    product.purchasePricePaise
                }
                
                val updatedProduct = product.copy(
                    purchasePrice = updatedPrice,
                    purchasePricePaise = updatedPricePaise,
                    stockQuantity = newStock,
                    updatedAt = timestamp
                )
                
                // currentTime holds item.productId, so this uses the same key as the lookup above.
                updatedProducts[currentTime] = updatedProduct
                
                // The product gets a sync entry only when the cost differs from the previous price
                // by more than 1e-4. For example, an old price of 10.0 and a cost of 10.00005
                // update the price but queue nothing. A stock-only change adds no product entry
                // here; only its movement key is queued.
                if (newCost > 0.0 && Math.abs(newCost - oldPurchasePrice) > 1.0E-4) {
                    updatedProductIds.add(currentTime)
                }
                
                val movementId = UUID.randomUUID().toString()
                val productId = item.productId
                val quantity = item.quantity
                val invoiceNumber = purchaseEntity.purchaseNumber
                var supplierName = purchaseEntity.supplierName
                // A blank supplier name is shown as "Supplier" in the reason text.
                val notes = if (supplierName.isBlank()) "Supplier" else supplierName
                val reason = "Purchase invoice #$invoiceNumber from $notes"
                
                // id and localId share one random UUID. The movement starts as PENDING and has no
                // sale link.
                val movement = StockMovementEntity(
                    id = movementId,
                    clientMovementId = movementId,
                    shopId = storeId,
                    productId = productId,
                    saleId = null,
                    quantityDelta = quantity,
                    movementType = "PURCHASE_INWARD",
                    reason = reason,
                    createdAt = timestamp,
                    syncStatus = "PENDING"
                )
                
                stockMovements.add(movement)
                queueKeys.add(SyncKeys.stockMovementEntry(storeId, movementId))
            }
        }
        
        // One bulk upsert after the loop writes the final copy of each product.
        if (!updatedProducts.isEmpty()) {
            productDao.insertAll(updatedProducts.values.toList())
        }
        
        if (!stockMovements.isEmpty()) {
            stockMovementDao.insertAll(stockMovements)
            syncQueueDao.insertSyncQueueEntries(queueKeys)
        }
        
        // The set keeps each product id once, so a product appearing on several lines gets only
        // one sync entry.
        val updateIterator = updatedProductIds.iterator()
        while (updateIterator.hasNext()) {
            val productId = updateIterator.next()
            val productSyncEntity = repository.createProductSyncEntity(storeId, productId)
            syncQueueDao.insertSyncQueueEntry(productSyncEntity)
        }
        
        // The purchase key is queued every time, even when no item matched a product.
        val purchaseSyncKey = SyncKeys.purchaseEntry(storeId, purchaseEntity.id)
        syncQueueDao.insertSyncQueueEntry(purchaseSyncKey)
        
        // The expense is recorded only when payNow is set, the mode is CASH and the status is
        // PAID.
        if (payNow) {
            val paymentMode = purchaseEntity.paymentMode
            val paymentStatus = purchaseEntity.paymentStatus
            if (paymentMode == "CASH") {
                if (paymentStatus == "PAID") {
                    repository.insertExpense(storeId, purchaseEntity, timestamp)
                }
            }
        }
    }
}
