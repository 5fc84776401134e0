/*
 * Records stock purchases against the local Room database and issues purchase numbers for them.
 * Saving a full purchase or a quick single-product inward runs in one database transaction: it
 * raises product stock and purchase price, writes a stock movement row, queues a product sync
 * entry and, when paid now, adds a supplier expense. Only after the transaction commits does it
 * log and ask the sync scheduler for an immediate run. Number generation reads a per-shop counter
 * from session storage and falls back to the highest counter found among the shop's stored
 * purchase numbers.
 */
package app.repository

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.room.withTransaction
import app.license.PurchaseSyncStore
import app.license.sessionDataStore
import app.logging.Logger
import app.sync.SyncKeys
import app.sync.SyncScheduler
import app.util.formatPurchaseNumber
import app.util.parseCounter
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PurchaseRepository(
    private val database: AppDatabase,
    private val purchaseDao: PurchaseDao,
    private val productDao: ProductDao,
    private val stockMovementDao: StockMovementDao,
    private val syncQueueDao: SyncQueueDao,
    private val syncScheduler: SyncScheduler,
    private val authRepository: AuthRepository,
    private val sessionPreferences: PurchaseSyncStore,
    private val logger: Logger,
    private val expenseDao: ExpenseDao
) {
    /**
     * Shared by both number generators so that concurrent callers in this repository read and
     * advance the counter one at a time.
     */
    private val mutex = Mutex()

    companion object {
        // Matches "PO-", an optional uppercase alphanumeric segment, then digits; for example
        // "PO-A1-0042" gives group 1 "A1" and group 2 "0042", while "PO-0042" leaves group 1 null.
        val PURCHASE_NUMBER_PATTERN = "^PO(?:-([A-Z0-9]+))?-(\\d+)$".toRegex()
    }

    /**
     * Takes only the first emission of the license status and returns an empty string when it is
     * null, which callers treat as not logged in.
     */
    private suspend fun getShopId(): String {
        return authRepository.licenseStatus.first()?.shopId ?: ""
    }

    /**
     * Returns the stored counter when it is positive; otherwise it parses this device's counters
     * from the shop's existing numbers and adds one. For example, parsed counters 3 and 7 give 8.
     * The stored counter is read here but not written.
     */
    suspend fun generatePurchaseNumber(): String {
        return mutex.withLock {
            val shopId = getShopId()
            // With no shop there is nothing to scan, so a fixed first number is returned.
            if (shopId.isBlank()) return@withLock "PO-0001"
            val deviceId = sessionPreferences.getDeviceId()
            val cached = sessionPreferences.getPurchaseCounter(shopId)
            val nextCounter = if (cached != null && cached > 0) {
                cached
            } else {
                val numbers = purchaseDao.getPurchaseNumbersForShop(shopId)
                val lastCounter = numbers
                    .mapNotNull { parseCounter(it, deviceId) }
                    .maxOrNull() ?: 0L
                lastCounter + 1
            }
            formatPurchaseNumber(nextCounter, deviceId)
        }
    }

    suspend fun generatePurchaseNumberFor(shopId: String): String {
        return mutex.withLock {
            // A blank argument falls back to the session's shop, so callers may pass an empty shop
            // ID.
            val localShopId = if (shopId.isBlank()) getShopId() else shopId
            if (localShopId.isBlank()) return@withLock "PO-0001"
            val deviceId = sessionPreferences.getDeviceId()
            val cached = sessionPreferences.getPurchaseCounter(localShopId)
            val nextCounter = if (cached != null && cached > 0) {
                cached
            } else {
                val numbers = purchaseDao.getPurchaseNumbersForShop(localShopId)
                val lastCounter = numbers
                    .mapNotNull { parseCounter(it, deviceId) }
                    .maxOrNull() ?: 0L
                lastCounter + 1
            }
            // Store the following counter so the next call continues after this number
            val counterKey = longPreferencesKey("purchase_counter_v1_$localShopId")
            // Writes directly into the session DataStore under the same per-shop key name, inside
            // the mutex, so the next caller sees the advanced value.
            sessionPreferences.context.sessionDataStore.edit { prefs ->
                prefs[counterKey] = nextCounter + 1
            }
            formatPurchaseNumber(nextCounter, deviceId)
        }
    }

    /**
     * runCatching turns the failed checks and any database exception into a failed Result instead
     * of throwing. A failure inside the transaction rolls back every write made in it.
     */
    suspend fun savePurchase(purchase: PurchaseEntity, lineItems: ArrayList<PurchaseItemEntity>, payNow: Boolean): Result<Unit> = runCatching {
        val shopId = purchase.shopId.ifBlank { getShopId() }
        check(shopId.isNotBlank()) { "Shop ID is missing; user must be logged in." }
        check(lineItems.isNotEmpty()) { "Purchase entry must have at least one line item." }

        val now = System.currentTimeMillis()
        // Both timestamps are set to now, overwriting any createdAt the caller supplied.
        val normalizedPurchase = purchase.copy(
            shopId = shopId,
            createdAt = now,
            updatedAt = now
        )

        database.withTransaction {
            purchaseDao.upsert(normalizedPurchase)

            // Lines whose product code has no product row change no stock and queue no sync, but
            // they are still inserted with the other line items below.
            lineItems.forEach { item ->
                val normalizedItem = item.copy(
                    purchaseId = normalizedPurchase.id,
                    shopId = shopId,
                    createdAt = now,
                    updatedAt = now
                )

                // Stock is added to the current value; for example stock 10 and quantity 5 give
                // 15, recorded as previousStock 10 and newStock 15.
                val product = productDao.getProductByCode(normalizedItem.productCode)
                if (product != null) {
                    val updatedProduct = product.copy(
                        currentStock = product.currentStock + normalizedItem.quantity,
                        purchasePricePaise = if (normalizedItem.unitPricePaise > 0) {
                            normalizedItem.unitPricePaise
                        } else {
                            product.purchasePricePaise
                        },
                        updatedAt = now
                    )
                    productDao.update(updatedProduct)

                    // The next movement order is read inside the same transaction as the insert,
                    // so the sequence for this product is taken from committed rows.
                    val movementOrder = stockMovementDao.getNextOrderForEntity(product.code)
                    stockMovementDao.insert(
                        StockMovementEntity(
                            shopId = shopId,
                            productCode = product.code,
                            movementType = "PURCHASE_IN",
                            quantity = normalizedItem.quantity,
                            previousStock = product.currentStock,
                            newStock = updatedProduct.currentStock,
                            reference = normalizedPurchase.purchaseNumber,
                            movementOrder = movementOrder,
                            createdAt = now
                        )
                    )

                    syncQueueDao.insert(createProductSyncEntity(shopId, product.code))
                }
            }

            purchaseDao.insertAll(lineItems)

            // The expense is written in the same transaction, so it is saved only if the purchase
            // and its stock changes are saved.
            if (payNow) {
                insertExpense(
                    shopId = shopId,
                    purchase = normalizedPurchase,
                    createdAt = now
                )
            }
        }

        logger.logInfo("PurchaseRepo", "Saved purchase ${normalizedPurchase.purchaseNumber} with ${lineItems.size} items.")
        // Scheduled after the transaction so the sync run sees the committed rows and queue
        // entries.
        syncScheduler.enqueueSyncNow()
    }

    /**
     * Returns the new stock level. Quantity must be positive, and the price is given in rupees.
     */
    suspend fun quickInward(productCode: String, quantity: Double, purchasePrice: Double?, purchasePriceDisplay: String, remarks: String, paymentMode: String, payNow: Boolean): Result<Double> = runCatching {
        val shopId = getShopId()
        check(shopId.isNotBlank()) { "Shop ID is missing; user must be logged in." }
        if (quantity <= 0.0) error("Inward quantity must be greater than zero.")

        val now = System.currentTimeMillis()
        var updatedStock = 0.0

        database.withTransaction {
            // An unknown product ends the transaction without writes; the call still succeeds,
            // returns 0.0 and schedules a sync.
            val product = productDao.getProductByCode(productCode) ?: return@withTransaction
            val nextStock = product.currentStock + quantity
            updatedStock = nextStock
            // Rupees become paise by rounding; for example 12.5 becomes 1250. A null price keeps
            // the current purchase price.
            val newPrice = purchasePrice?.let { Math.round(it * 100) } ?: product.purchasePricePaise

            val updatedProduct = product.copy(
                currentStock = nextStock,
                purchasePricePaise = newPrice,
                updatedAt = now
            )
            productDao.update(updatedProduct)

            val movementOrder = stockMovementDao.getNextOrderForEntity(product.code)
            stockMovementDao.insert(
                StockMovementEntity(
                    shopId = shopId,
                    productCode = product.code,
                    movementType = "PURCHASE_IN",
                    quantity = quantity,
                    previousStock = product.currentStock,
                    newStock = nextStock,
                    reference = remarks,
                    movementOrder = movementOrder,
                    createdAt = now
                )
            )

            syncQueueDao.insert(createProductSyncEntity(shopId, product.code))

            if (payNow) {
                // A transient purchase row carries the totals for the expense; it is not inserted
                // into the purchase table. With 1250 paise and quantity 4, totalAmountPaise is
                // 5000 and totalAmount is 50.0.
                insertExpense(
                    shopId = shopId,
                    purchase = PurchaseEntity(
                        shopId = shopId,
                        purchaseNumber = "Quick inward: ${product.name}",
                        supplierId = "",
                        supplierName = "",
                        totalAmount = (newPrice * quantity) / 100.0,
                        totalAmountPaise = Math.round(newPrice * quantity),
                        paymentDone = true,
                        paymentMode = paymentMode,
                        notes = remarks,
                        createdAt = now,
                        updatedAt = now
                    ),
                    createdAt = now
                )
            }
        }

        logger.logInfo("PurchaseRepo", "Quick stock inward +${quantity} for product $productCode. New stock: $updatedStock")
        syncScheduler.enqueueSyncNow()
        updatedStock
    }

    private suspend fun insertExpense(shopId: String, purchase: PurchaseEntity, createdAt: Long) {
        // Nothing is written when both totals are zero or negative.
        if (purchase.totalAmountPaise > 0L || purchase.totalAmount > 0.0) {
            val supplierName = purchase.supplierName
                .ifBlank { "Supplier" }
            // Every expense gets a new random ID, category SUPPLIER and payment type CASH whatever
            // the purchase's payment mode. invoiceId links it back to the purchase ID.
            expenseDao.insert(
                ExpenseEntity(
                    id = UUID.randomUUID().toString(),
                    shopId = shopId,
                    amountRupees = purchase.totalAmount,
                    amountPaise = purchase.totalAmountPaise,
                    category = "SUPPLIER",
                    paymentType = "CASH",
                    description = "Purchase ${purchase.purchaseNumber}, $supplierName",
                    createdAt = createdAt,
                    invoiceId = purchase.id
                )
            )
        }
    }

    /**
     * The sync key is built from shop, entity type, operation and product code, so every stock
     * change to one product produces the same key.
     */
    private fun createProductSyncEntity(shopId: String, productCode: String): SyncQueueEntity {
        return SyncQueueEntity(
            syncKey = SyncKeys.buildKey(
                shopId,
                "PRODUCT",
                "UPSERT",
                productCode
            ),
            entityType = "PRODUCT",
            entityId = productCode,
            operation = "UPSERT",
            shopId = shopId
        )
    }
}
