/*
 * Stock-audit and sale-refund write paths that update local tables and queue each change for sync.
 * stockAuditSync compares counted quantities with a stock snapshot, applies only the difference,
 * and batches the audit movements with their queue entries. refundSaleSync works in order: it
 * validates the sale, splits the refund amount across payment methods in minor units, and may
 * throw to ask the caller for a tender. Only after that does it restock items, reverse part of the
 * customer ledger, write refund payment rows and queue the sale and stock movements.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import app.model.ShopInfo
import app.pos.ui.CurrencyMath
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

// Moves each product's stock by the gap between the counted level and the recorded one.
internal suspend fun stockAuditSync(
    repo: ProductRepository,
    updates: List<Pair<String, Double>>,
    shopId: String,
    previousStock: Map<String, Double>,
    timestamp: Long,
    updatedCount: Ref.IntRef,
) {
    val movements = mutableListOf<StockMovementEntity>()
    val queues = mutableListOf<SyncQueueEntity>()
    for (update in updates) {
        val sku = update.first
        val newQty = update.second
        // SKUs with no matching product are skipped and not counted.
        val product = repo.productDao.getProduct(shopId, sku) ?: continue
        val oldQty = product.stockQuantity
        // The difference is taken from the snapshot, falling back to the current level, and then
        // added to the current level, so sales made since the snapshot are kept. For example,
        // snapshot 10, counted 8 and current 7 give a diff of -2 and new stock of 5.
        val prevReal = previousStock[sku] ?: oldQty
        val diff = newQty - prevReal
        // The tolerance ignores floating-point noise, so near-equal counts create no update,
        // movement or count.
        if (abs(diff) > 0.0001) {
            repo.productDao.updateProduct(product.copy(stockQuantity = oldQty + diff, updatedAt = timestamp))
            val movementId = java.util.UUID.randomUUID().toString()
            movements.add(
                StockMovementEntity(
                    movementId,
                    movementId,
                    shopId = shopId,
                    productId = sku,
                    saleId = null,
                    quantityDelta = diff,
                    movementType = "AUDIT_ADJUSTMENT",
                    reason = "Stock audit adjustment",
                    createdAt = timestamp,
                    syncStatus = "PENDING",
                ),
            )
            queues.add(SyncKeys.stockMovementAppend(shopId, movementId))
            updatedCount.element++
        }
    }
    // Movements and queue rows are written in two batch inserts after the loop, and only when at
    // least one product changed.
    if (movements.isNotEmpty()) {
        repo.database.stockMovementDao().insertAll(movements)
        repo.database.syncQueueDao().insertAll(queues)
    }
}

/** Maps a payment mode to its refund bucket; `UPI_QR` counts as `UPI`. */
private fun normalizeMethod(method: String): String =
    when (method.uppercase()) {
        "UPI_QR", "UPI" -> "UPI"
        "CARD" -> "CARD"
        "CASH" -> "CASH"
        else -> method.uppercase()
    }

/**
 * Throws before any write if the sale is missing or already refunded or cancelled, or if a tender
 * choice is needed. After that point it only writes.
 */
internal suspend fun refundSaleSync(
    repo: SalesRepository,
    shop: ShopInfo,
    saleId: String,
    currencyCode: String,
    refundTender: RefundTender?,
    settings: SettingsEntity,
    timestamp: Long,
) {
    val shopId = shop.shopId
    val sale = repo.saleDao.getSale(shopId, saleId) ?: error("Sale not found.")
    if (sale.paymentStatus == "REFUNDED" || sale.paymentStatus == "CANCELLED") {
        error("Sale is already refunded.")
    }

    // Pay-later sales with a customer refund the ledger sum of the sale; others start at zero.
    val creditRefund =
        if (sale.paymentMode == "PAY_LATER" && !sale.customerId.isNullOrBlank()) {
            repo.customerLedgerDao.sumSaleLedger(shopId, saleId)
        } else 0.0

    // Only positive amounts that are not earlier refund rows count as money paid.
    val payments = repo.salePaymentDao.getPaymentsForSale(shopId, saleId).filter { it.amount > 0 && !it.method.endsWith("_REFUND") }
    // method -> money paid, in minor units
    val paidByMethod = mutableMapOf<String, Long>()
    for (p in payments) {
        val key = normalizeMethod(p.method)
        // Sums are kept in minor units so that floating-point amounts add up exactly. For a
        // two-decimal currency, UPI_QR 5.50 plus UPI 2.00 becomes UPI 750.
        paidByMethod[key] = (paidByMethod[key] ?: 0L) + CurrencyMath.toMinorUnits(p.amount, currencyCode)
    }

    // A copy is taken, so paidByMethod keeps only what was actually paid while refund buckets are
    // added.
    val refundComponents = paidByMethod.toMutableMap()
    val creditMinor = CurrencyMath.toMinorUnits(creditRefund, currencyCode)
    // This is the part of the ledger credit not covered by recorded payments. For example, credit
    // 500.00 minus paid 200.00 leaves 30000 minor units.
    val remainder = creditMinor - refundComponents.values.sum()

    if (remainder > 0) {
        val choice = refundTender
        val chosenMethod = choice?.method
        val isValid =
            choice != null &&
                choice.amountMinor == remainder &&
                chosenMethod in SalesRepository.PAYMENT_MODES
        // The caller must name a known payment mode for exactly the remainder. Otherwise the
        // exception carries the remainder so the refund can be retried with a tender, and nothing
        // has been written yet.
        if (!isValid) {
            throw RefundChoiceRequiredException(currencyCode, settings.country, remainder)
        }
        // Narrows chosenMethod to non-null, which isValid already guarantees.
        checkNotNull(chosenMethod)
        // The remainder is merged into any amount already paid with that method.
        refundComponents[chosenMethod] = refundComponents.getOrDefault(chosenMethod, 0L) + remainder
    }

    // Sales without payment rows fall back to the sale's own payment mode when it is one of the known modes.
    val normalizedSaleMethod = normalizeMethod(sale.paymentMode)
    // This fallback applies only when no payment rows and no credit remainder produced a bucket,
    // and it refunds the full sale total.
    if (refundComponents.isEmpty() && sale.paymentStatus == "PAID" && normalizedSaleMethod in SalesRepository.PAYMENT_MODES) {
        refundComponents[normalizedSaleMethod] = CurrencyMath.toMinorUnits(sale.totalAmount, currencyCode)
    }

    // Restock items
    val items = repo.saleItemDao.getSaleItems(shopId, saleId)
    // The status is changed only after every validation has passed, so a thrown choice leaves the
    // sale untouched.
    repo.saleDao.updatePaymentStatus(shopId, saleId, "REFUNDED")
    val productIds = items.map { it.productId }.distinct()
    // All products are fetched in one query, and repeated product IDs are removed first.
    val fetchedProducts = repo.productDao.getProductsByIds(shopId, productIds)
    val byId = fetchedProducts.associateBy { it.id }
    val updatedProducts = mutableMapOf<String, ProductEntity>()
    val restockMovements = mutableListOf<StockMovementEntity>()
    for (item in items) {
        // Already-updated copies take precedence, so several lines of one product add up. For
        // example, stock 5 with lines of 2 and 3 becomes 7 and then 10.
        val p = updatedProducts[item.productId] ?: byId[item.productId]
        // Items whose product is not found get no restock and no movement.
        if (p != null) {
            updatedProducts[p.id] = p.copy(stockQuantity = p.stockQuantity + item.quantity, updatedAt = timestamp)
            restockMovements.add(
                StockMovementEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    shopId = shopId,
                    productId = p.id,
                    saleId = saleId,
                    quantityDelta = item.quantity,
                    movementType = "REFUND_RESTOCK",
                    reason = "Refund sale #${sale.receiptNumber}",
                    createdAt = timestamp,
                ),
            )
        }
    }
    if (updatedProducts.isNotEmpty()) {
        repo.productDao.updateProducts(updatedProducts.values.toList())
    }
    if (restockMovements.isNotEmpty()) {
        repo.stockMovementDao.insertAll(restockMovements)
    }

    // Reverse the remaining INVOICE ledger
    val pendingExecution =
        sale.paymentMode == "PENDING" ||
            sale.status == "ACCEPTED" ||
            sale.status == "IN_PROGRESS" ||
            sale.paymentStatus !in listOf("UNPAID", "PARTIAL")
    // The ledger is reversed only for UNPAID or PARTIAL sales that have a customer and are not in
    // PENDING mode or ACCEPTED or IN_PROGRESS status.
    if (!pendingExecution && !sale.customerId.isNullOrBlank()) {
        // The sale's ledger net (its credit less the payments and reversals made to it) is the
        // debt still owed on the sale, so only that is reversed.
        val expectedReversal = repo.customerLedgerDao.sumSaleLedger(shopId, saleId).coerceAtLeast(0.0)
        val owed = repo.customerLedgerDao.getBalance(shopId, sale.customerId)
        // The amount is capped by what the customer still owes. For example, a credit of 1000
        // with 200 paid gives 800, and a balance of 500 makes it 500.
        val amount = min(expectedReversal, owed).coerceAtLeast(0.0)
        if (amount > 0) {
            val refundLedger =
                CustomerLedgerEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    shopId = shopId,
                    customerId = sale.customerId,
                    saleId = saleId,
                    amount = amount,
                    entryType = "PAYMENT",
                    note = "Refund: Void sale #${sale.receiptNumber}",
                    createdAt = timestamp,
                    syncStatus = "PENDING",
                )
            // The ledger row is queued for upsert right after it is inserted.
            repo.customerLedgerDao.insert(refundLedger)
            repo.database.syncQueueDao().insert(
                SyncQueueEntity(
                    queueKey = SyncKeys.queueKey(shopId, "CUSTOMER_LEDGER", "UPSERT", refundLedger.id),
                    tableName = "CUSTOMER_LEDGER",
                    recordId = refundLedger.id,
                    operation = "UPSERT",
                    shopId = shopId,
                ),
            )
        }
    }

    // Money out — one refund row per tender bucket.
    val refundRows =
        refundComponents
            .filterValues { it > 0 }
            .map { (m, a) ->
                SalePaymentEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    shopId = shopId,
                    saleId = saleId,
                    method = "${m}_REFUND",
                    amount = CurrencyMath.toMajorUnits(a, currencyCode),
                    amountPaise = a,
                    createdAt = timestamp,
                    syncStatus = "PENDING",
                )
            }
    if (refundRows.isNotEmpty()) {
        repo.salePaymentDao.insertAll(refundRows)
    }

    // Enqueue sync writes
    repo.database.syncQueueDao().insert(
        SyncQueueEntity(
            queueKey = SyncKeys.queueKey(shopId, "SALE", "UPSERT", saleId),
            tableName = "SALE",
            recordId = saleId,
            operation = "UPSERT",
            shopId = shopId,
        ),
    )
    // Each restock movement is queued for append under its own generated ID.
    for (m in restockMovements) {
        repo.database.syncQueueDao().insert(
            SyncQueueEntity(
                queueKey = SyncKeys.queueKey(shopId, "STOCK_MOVEMENT", "APPEND", m.id),
                tableName = "STOCK_MOVEMENT",
                recordId = m.id,
                operation = "APPEND",
                shopId = shopId,
            ),
        )
    }
}

// The names this file's calls use, over the DAOs and entities as the data layer names them.
private val ProductRepository.database get() = appDatabase

private suspend fun ProductDao.getProduct(shopId: String, productId: String): ProductEntity? =
    getProductsByIds(shopId, listOf(productId)).firstOrNull()

private suspend fun ProductDao.updateProduct(product: ProductEntity) = insertAll(listOf(product))

private suspend fun ProductDao.updateProducts(products: List<ProductEntity>) = insertAll(products)

@Suppress("UNUSED_PARAMETER")
private suspend fun SaleItemDao.getSaleItems(shopId: String, saleId: String) = getItemsForSale(saleId)

private suspend fun SyncQueueDao.insert(entry: SyncQueueEntity) = insertSyncQueueEntry(entry)

private suspend fun SyncQueueDao.insertAll(entries: List<SyncQueueEntity>) = insertSyncQueueEntries(entries)

/** A pending queue row; its key (the row id) is [SyncKeys.queueKey]. */
private fun SyncQueueEntity(queueKey: String, tableName: String, recordId: String, operation: String, shopId: String) =
    SyncQueueEntity(id = queueKey, entityType = tableName, entityId = recordId, operation = operation, shopId = shopId, idempotencyKey = queueKey)

private fun SyncKeys.stockMovementAppend(shopId: String, movementId: String) = stockMovementEntry(shopId, movementId)

private fun SyncKeys.queueKey(shopId: String, entityType: String, operation: String, entityId: String) =
    idempotencyKey(shopId, entityType, operation, entityId)
