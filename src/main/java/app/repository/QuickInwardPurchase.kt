/*
 * Records a quick stock inward for one product: it raises the stored stock, may replace the
 * purchase price, logs a stock movement and queues it for sync, and writes a purchase with one
 * line item only when there is something to bill. The constructor carries all inputs, and run is
 * the single entry point, called from a coroutine. The new stock level is also written into
 * quantityRef, so the caller can read it after run returns. Writes go through the repository's
 * DAOs in a fixed order: product, then movement, then purchase, then expense, with a sync queue
 * entry after each step.
 */
package app.repository

import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import java.util.UUID
import kotlin.jvm.internal.Ref

class QuickInwardPurchase(
    private val repository: PurchaseRepository,
    private val shopId: String,
    private val productId: String,
    private val quantity: Double,
    private val quantityRef: Ref.DoubleRef,
    private val overridePrice: Double?,
    private val timestamp: Long,
    private val paymentMethod: String?,
    private val payInCash: Boolean,
    private val supplier: String?,
    private val remarks: String?
) {

    suspend fun run() {

        val purchaseDao = repository.purchaseDao
        val repo = repository.productDao
        val moveDao = repository.stockMovementDao
        val repositoryFactory = repository.syncQueueDao
        // A missing product throws IllegalStateException before anything is written, so stock and
        // queues stay untouched.
        val p3 = repo.getProductsByIds(shopId, listOf(productId)).firstOrNull()
                ?: throw IllegalStateException("Product not found.")
        val newQty = p3.stockQuantity + quantity
        quantityRef.element = newQty
        // A null, zero or negative override falls back to the stored price; for example, an
        // override of 0 with a stored price of 12.5 keeps 12.5.
        val effectivePurchasePrice = overridePrice?.takeIf { it > 0 } ?: p3.purchasePrice
        // The price is also kept as a whole number of hundredths via Math.rint, so 12.5 becomes
        // 1250.
        val syncQueueDao = p3.copy(
            purchasePrice = effectivePurchasePrice,
            purchasePricePaise = Math.rint(effectivePurchasePrice * 100).toLong(),
            stockQuantity = newQty,
            updatedAt = timestamp,
        )
        repo.insertAll(listOf(syncQueueDao))
        // A product sync entry is queued only when the price actually moved by more than 0.0001,
        // so a plain stock increase does not add one here.
        if (effectivePurchasePrice > 0 && kotlin.math.abs(effectivePurchasePrice - p3.purchasePrice) > 0.0001) {
            repositoryFactory.insertSyncQueueEntry(
                repository.createProductSyncEntity(shopId, productId)
            )
        }
        val movementId = UUID.randomUUID().toString()
        // Quantity 5.0 with supplier X and remarks "late" gives "Quick Inward +5.0 from X (late)";
        // blank parts are left out.
        val note = buildString {
            append("Quick Inward +$quantity")
            if (!supplier.isNullOrBlank()) append(" from $supplier")
            if (!remarks.isNullOrBlank()) append(" ($remarks)")
        }
        moveDao.insertAll(
            listOf(
                StockMovementEntity(
                    id = movementId,
                    clientMovementId = movementId,
                    shopId = shopId,
                    productId = productId,
                    saleId = null,
                    quantityDelta = quantity,
                    movementType = "PURCHASE_INWARD",
                    reason = note,
                    createdAt = timestamp,
                    syncStatus = "PENDING"
                )
            )
        )
        repositoryFactory.insertSyncQueueEntry(
            SyncKeys.stockMovementEntry(shopId, movementId)
        )
        // Null or any value outside CASH, UPI, BANK and CREDIT is treated as CASH.
        val normalizedPaymentMethod =
            paymentMethod?.takeIf { it == "CASH" || it == "UPI" || it == "BANK" || it == "CREDIT" }
                ?: "CASH"
        // Setting payInCash with UPI, BANK or CREDIT records no expense.
        val shouldRecordExpense = payInCash && normalizedPaymentMethod == "CASH"
        // A purchase record is only needed when there is supplier info, remarks, a price or a cash expense
        if (supplier.isNullOrBlank() && remarks.isNullOrBlank() && (overridePrice == null || overridePrice <= 0.0) && !shouldRecordExpense) {
            // Returning here keeps the stock update and movement already saved, with no purchase
            // row.
            return
        }
        val purchaseId = UUID.randomUUID().toString()
        val invoiceNumber = repository.generatePurchaseNumberFor("")
        // The total uses the effective price: 5 × 12.5 = 62.5, stored as 6250 hundredths.
        val totalAmount = quantity * effectivePurchasePrice
        // A null or blank supplier becomes "Direct Inward", and only CREDIT gives the status
        // CREDIT; every other method is marked PAID.
        val purchaseEntity = PurchaseEntity(
            id = purchaseId,
            shopId = shopId,
            purchaseNumber = invoiceNumber,
            supplierName = supplier?.ifBlank { "Direct Inward" } ?: "Direct Inward",
            invoiceNumber = null,
            purchaseDate = timestamp,
            totalAmount = totalAmount,
            totalAmountPaise = Math.rint(totalAmount * 100).toLong(),
            paymentStatus = if (normalizedPaymentMethod == "CREDIT") "CREDIT" else "PAID",
            paymentMode = normalizedPaymentMethod,
            itemCount = 1,
            totalQuantity = quantity,
            notes = remarks ?: "",
            createdAt = timestamp,
            updatedAt = timestamp,
            syncStatus = "PENDING"
        )
        val purchaseItemEntity = PurchaseItemEntity(
            id = UUID.randomUUID().toString(),
            purchaseId = purchaseId,
            shopId = shopId,
            productId = productId,
            productName = p3.name,
            barcode = p3.barcode,
            quantity = quantity,
            unitCost = effectivePurchasePrice,
            unitCostPaise = Math.rint(effectivePurchasePrice * 100).toLong(),
            totalCost = totalAmount,
            totalCostPaise = Math.rint(totalAmount * 100).toLong(),
            createdAt = timestamp
        )
        // The header and its single item share purchaseId, and one sync entry then covers the
        // whole purchase.
        purchaseDao.insertPurchase(purchaseEntity)
        purchaseDao.insertItems(listOf(purchaseItemEntity))
        repositoryFactory.insertSyncQueueEntry(
            SyncKeys.purchaseEntry(shopId, purchaseId)
        )
        // The expense reuses the same purchase entity and timestamp.
        if (shouldRecordExpense) {
            repository.insertExpense(shopId, purchaseEntity, timestamp)
        }
    }
}
