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
import app.logging.AppLogger
import app.sync.SyncKeys
import app.sync.SyncScheduler
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PurchaseRepository(
    private val database: AppDatabase,
    internal val purchaseDao: PurchaseDao,
    internal val productDao: ProductDao,
    internal val stockMovementDao: StockMovementDao,
    internal val syncQueueDao: SyncQueueDao,
    private val syncScheduler: SyncScheduler,
    private val authRepository: AuthRepository,
    private val sessionPreferences: PurchaseSyncStore,
    private val logger: AppLogger,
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

        /** The counter of a purchase number issued on the device with [deviceId]; null for other devices' numbers. */
        fun parseCounter(number: String, deviceId: String?): Long? {
            val match = PURCHASE_NUMBER_PATTERN.matchEntire(number.trim()) ?: return null
            val device = match.groups[1]?.value.orEmpty()
            if (device != deviceId.orEmpty()) return null
            return match.groupValues[2].toLongOrNull()
        }

        /** "PO-<device>-0042", or "PO-0042" without a device id. */
        fun formatPurchaseNumber(counter: Long, deviceId: String?): String {
            val digits = String.format(java.util.Locale.US, "%04d", counter)
            return if (deviceId.isNullOrBlank()) "PO-$digits" else "PO-$deviceId-$digits"
        }
    }

    /**
     * Takes only the first emission of the license status and returns an empty string when it is
     * null, which callers treat as not logged in.
     */
    suspend fun getShopId(): String {
        return authRepository.licensePreferences.first()?.shopId ?: ""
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

    /** The signed-in shop's purchases whose number, supplier or invoice matches [query]; all of them for a blank query. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun searchPurchases(query: String): Flow<List<PurchaseEntity>> = authRepository.licensePreferences.flatMapLatest { shop ->
        when {
            shop == null -> flowOf(emptyList())
            query.isBlank() -> purchaseDao.observePurchases(shop.shopId)
            else -> purchaseDao.observePurchaseSearch(shop.shopId, query.trim())
        }
    }

    /** The signed-in shop's supplier names (none without a session). */
    suspend fun getAllSuppliers(): List<String> {
        val shopId = getShopId()
        if (shopId.isBlank()) return emptyList()
        return purchaseDao.observeSupplierNames(shopId).first()
    }

    /**
     * runCatching turns the failed checks and any database exception into a failed Result instead
     * of throwing. A failure inside the transaction rolls back every write made in it.
     */
    @JvmName("savePurchase") // ReportBuildContinuation (Java) calls it under this name.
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

        // Stock, movements, queue rows and the expense are written with the purchase in one
        // transaction (PurchaseSyncAction).
        database.withTransaction {
            PurchaseSyncAction(this, normalizedPurchase, lineItems.map { it.copy(purchaseId = normalizedPurchase.id, shopId = shopId, createdAt = now) }, shopId, now, payNow).run()
        }

        logger.logInfo("PurchaseRepo", "Saved purchase ${normalizedPurchase.purchaseNumber} with ${lineItems.size} items.")
        // Scheduled after the transaction so the sync run sees the committed rows and queue
        // entries.
        syncScheduler.enqueueSyncNow()
    }

    /**
     * Returns the new stock level. Quantity must be positive, and the price is given in rupees.
     * The stock, its movement, the purchase record and a cash expense are written in one
     * transaction (QuickInwardPurchase); an unknown product fails without writes.
     */
    @JvmName("quickInward") // SettingsSaveContinuation (Java) calls it under this name.
    suspend fun quickInward(productId: String, quantity: Double, unitCost: Double?, supplierName: String?, note: String?, paymentMode: String?, createExpense: Boolean): Result<Double> = runCatching {
        val shopId = getShopId()
        check(shopId.isNotBlank()) { "Shop ID is missing; user must be logged in." }
        if (quantity <= 0.0) error("Inward quantity must be greater than zero.")

        val now = System.currentTimeMillis()
        val updatedStock = Ref.DoubleRef()
        database.withTransaction {
            QuickInwardPurchase(this, shopId, productId, quantity, updatedStock, unitCost, now, paymentMode, createExpense, supplierName, note).run()
        }

        logger.logInfo("PurchaseRepo", "Quick stock inward +${quantity} for product $productId. New stock: ${updatedStock.element}")
        syncScheduler.enqueueSyncNow()
        updatedStock.element
    }

    internal suspend fun insertExpense(shopId: String, purchase: PurchaseEntity, createdAt: Long) {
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
                    amount = purchase.totalAmount,
                    amountPaise = purchase.totalAmountPaise,
                    category = "SUPPLIER",
                    paymentSource = "CASH",
                    note = "Purchase ${purchase.purchaseNumber}, $supplierName",
                    createdAt = createdAt,
                    purchaseId = purchase.id
                )
            )
        }
    }

    /**
     * The sync key is built from shop, entity type, operation and product code, so every stock
     * change to one product produces the same key.
     */
    internal fun createProductSyncEntity(shopId: String, productCode: String): SyncQueueEntity {
        val syncKey = SyncKeys.idempotencyKey(
                shopId,
                "PRODUCT",
                "UPSERT",
                productCode
            )
        return SyncQueueEntity(
            id = syncKey,
            idempotencyKey = syncKey,
            entityType = "PRODUCT",
            entityId = productCode,
            operation = "UPSERT",
            shopId = shopId
        )
    }
}
