/*
 * Keeps the shop's sales in the local Room database. Saving a sale writes, in one transaction, the
 * sale row, its items, its payments (paid sales), the stock it takes out of each product with one
 * stock movement a line, a CREDIT ledger entry for a customer's unpaid sale, and the sync-queue
 * rows that upload them (SaveSaleCoroutine). Receipt numbers run per shop from a counter kept in
 * the session store, as "R-<device prefix>-<sequence>". The other sale jobs live in the files
 * beside this one as extensions and function objects over its DAOs.
 */
package app.repository

import androidx.room.withTransaction
import analytics.AnalyticsLogger
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.model.CartItem
import app.model.TenderEntry
import app.pos.ui.BillTotals
import app.pos.ui.CurrencyMath
import app.sync.SyncScheduler
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

class SalesRepository(
    val database: AppDatabase,
    val productDao: ProductDao,
    val saleDao: SaleDao,
    val saleItemDao: SaleItemDao,
    val salePaymentDao: SalePaymentDao,
    val stockMovementDao: StockMovementDao,
    val customerLedgerDao: CustomerLedgerDao,
    val authRepository: AuthRepository,
    val settingsRepository: SettingsRepository,
    val inventoryRepository: InventoryRepository,
    val syncScheduler: SyncScheduler,
    val telemetry: AnalyticsLogger,
    val logger: AppLogger,
    private val purchaseSyncStore: PurchaseSyncStore,
    private val applicationScope: CoroutineScope,
) {
    companion object {
        /** The tenders a refund can go back to. */
        val PAYMENT_MODES = setOf("CASH", "UPI", "CARD")

        /**
         * Turns the cashier's tenders into payment rows' values: methods upper-cased, amounts of
         * one method added up in minor units, zero amounts dropped. A negative amount is refused,
         * and so is an empty result unless [allowEmpty].
         */
        fun toPayments(currency: String, tenders: List<TenderEntry>, allowEmpty: Boolean): List<NormalizedTender> {
            val byMethod = LinkedHashMap<String, Long>()
            for (tender in tenders) {
                val method = tender.method.trim().uppercase(Locale.ROOT)
                val minor = CurrencyMath.toMinorUnits(tender.amount, currency)
                require(minor >= 0) { "Payment amount cannot be negative." }
                if (minor == 0L || method.isEmpty()) continue
                byMethod[method] = (byMethod[method] ?: 0L) + minor
            }
            require(allowEmpty || byMethod.isNotEmpty()) { "At least one payment is required." }
            return byMethod.map { (method, minor) -> NormalizedTender(method, CurrencyMath.toMajorUnits(minor, currency), minor) }
        }
    }

    /**
     * Saves a completed checkout of the signed-in shop and returns the new sale's id. An UNPAID
     * sale with a customer goes on the customer's ledger as credit; a PAID one records its
     * [payments] (or one payment of the whole total under [paymentMethod]). [replacedSaleId] names
     * an earlier sale of the same bill (a restored ticket), which is undone first.
     */
    suspend fun createSale(
        cartItems: List<CartItem>,
        paymentMethod: String,
        totals: BillTotals,
        receiptNumber: String? = null,
        customerId: String? = null,
        paymentStatus: String = "PAID",
        tableLabel: String? = null,
        note: String? = null,
        cashReceived: Double? = null,
        changeReturned: Double? = null,
        replacedSaleId: String? = null,
        payments: List<TenderEntry> = emptyList(),
        staffName: String? = null,
        status: String = "COMPLETED",
    ): Result<String> = runCatching {
        require(cartItems.isNotEmpty()) { "Cart is empty." }
        val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
        val currency = settingsRepository.getSettings().currencyCode
        val saleId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val totalPaise = CurrencyMath.toMinorUnits(totals.totalAmount, currency)
        val resolved = if (payments.isEmpty()) emptyList() else toPayments(currency, payments, false)
        database.withTransaction {
            SaveSaleCoroutine(
                totals.totalAmount, now, totalPaise, cashReceived, changeReturned, replacedSaleId, saleId,
                receiptNumber, currency, saleId, paymentMethod, customerId?.takeIf { it.isNotBlank() },
                paymentStatus, note.orEmpty(), tableLabel.orEmpty(), status, staffName.orEmpty(), paymentMethod,
                cartItems, resolved, this, totals, shop
            )()
        }
        syncScheduler.enqueueSyncNow()
        saleId
    }

    /**
     * Records a completed checkout for analytics and, outside explore mode, asks for a sync
     * (CheckoutEventJob); it runs on the application scope, so the caller does not wait.
     */
    fun recordPayment(paymentMode: String, shopId: String, totalAmount: Double, itemCount: Int) {
        applicationScope.launch {
            runCatching { CheckoutEventJob(this@SalesRepository, shopId, paymentMode, totalAmount, itemCount).run() }
        }
    }

    /**
     * Moves a sale of the signed-in shop to [status] / [paymentStatus] (SaleStatusTransition):
     * settling an UNPAID sale records its payment (split [settlementLines] or one payment in
     * [paymentMethod]) and, for a customer's credit sale, the PAYMENT entry that clears it from the
     * ledger. Returns the status the sale had before.
     */
    suspend fun completePayingSale(
        saleId: String,
        status: String,
        paymentStatus: String?,
        paymentMethod: String?,
        staffName: String? = null,
        settlementLines: List<NormalizedTender>? = null,
    ): Result<String?> = runCatching {
        val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
        val previous = database.withTransaction {
            transitionSaleStatus(shop, saleId, status, paymentStatus, settlementLines, staffName, paymentMethod)
        }
        syncScheduler.enqueueSyncNow()
        previous
    }

    /** Marks a sale paid in [paymentMode] (its status stays COMPLETED). */
    @JvmName("markAsPaid") // SaleCompleteContinuation (Java) calls it under this name.
    suspend fun markAsPaid(saleId: String, paymentMode: String): Result<Unit> =
        completePayingSale(saleId, "COMPLETED", "PAID", paymentMode).map { }

    suspend fun getSaleItems(saleId: String): List<SaleItemEntity> = saleItemDao.getItemsForSale(saleId)

    /**
     * Attaches a customer to a sale of the signed-in shop. With [convertToCredit] a sale that was
     * recorded as paid becomes a pay-later sale: its payment rows go, and its total is put on the
     * customer's ledger as credit.
     */
    @JvmName("convertToCredit") // ImportContinuation (Java) calls it under this name.
    suspend fun convertToCredit(customerId: String, saleId: String, convertToCredit: Boolean): Result<Unit> = runCatching {
        val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
        val sale = saleDao.getSale(shop.shopId, saleId) ?: error("Sale not found.")
        val now = System.currentTimeMillis()
        database.withTransaction {
            saleDao.updateSaleCustomer(shop.shopId, saleId, customerId, sale.note)
            if (convertToCredit && sale.paymentStatus == "PAID") {
                saleDao.updateSaleStatus(shop.shopId, saleId, sale.status, "UNPAID", "PAY_LATER", sale.billedByStaffName)
                salePaymentDao.deleteBySale(shop.shopId, saleId)
                val entry = CustomerLedgerEntity(
                    UUID.randomUUID().toString(), shop.shopId, customerId, saleId, sale.totalAmount, "CREDIT",
                    "Sale ${sale.receiptNumber}", now, "PENDING"
                )
                customerLedgerDao.insert(entry)
                database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(shop.shopId, "CUSTOMER_LEDGER", "UPSERT", entry.id))
            }
            database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(shop.shopId, "SALE", "UPSERT", saleId))
        }
        syncScheduler.enqueueSyncNow()
    }

    /** Puts a customer (id and the name shown on the sale) on a sale of the signed-in shop and queues the sale. */
    suspend fun updateSaleFields(saleId: String, customerId: String, customerName: String) {
        val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
        database.withTransaction {
            SaleSyncLambda(0).apply { bindFields(this@SalesRepository, shop, saleId, customerId, customerName) }.run()
        }
        syncScheduler.enqueueSyncNow()
    }

    /** The signed-in shop's sales; follows the session's shop and emits nothing-sold as an empty list. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeSales(): Flow<List<SaleEntity>> = authRepository.licensePreferences.flatMapLatest { shop ->
        if (shop == null) flowOf(emptyList()) else saleDao.observeSales(shop.shopId)
    }

    suspend fun getSaleById(saleId: String): SaleEntity? {
        val shop = authRepository.licensePreferences.first() ?: return null
        return saleDao.getSale(shop.shopId, saleId)
    }

    /** The signed-in shop's sales of one customer. */
    suspend fun getSalesForCustomer(customerId: String): List<SaleEntity> {
        val shop = authRepository.licensePreferences.first() ?: return emptyList()
        return saleDao.getSalesForShop(shop.shopId).filter { it.customerId == customerId }
    }

    suspend fun getProductsByIds(shopId: String, productIds: List<String>): List<ProductEntity> =
        productDao.getProductsByIds(shopId, productIds)

    /** Held tickets of the signed-in shop: sales saved with payment mode PENDING and not yet completed. */
    suspend fun getTickets(): List<SaleEntity> {
        val shop = authRepository.licensePreferences.first() ?: return emptyList()
        return saleDao.getSalesForShop(shop.shopId).filter { it.paymentMode == "PENDING" && it.status == "OPEN" }
    }

    /** How many held tickets the shop has. */
    fun observeSuspendedSaleCount(shopId: String): Flow<Int> =
        saleDao.observeSalesByStatus(shopId, "OPEN").map { sales -> sales.count { it.paymentMode == "PENDING" } }

    /** How many orders of the shop are accepted or being prepared. */
    fun observeOpenOrderCount(shopId: String): Flow<Int> =
        saleDao.observeSalesForShop(shopId).map { sales -> sales.count { it.status == "ACCEPTED" || it.status == "IN_PROGRESS" } }

    /**
     * Undoes a saved sale (ImportSaleContinuation -> reverseSale): its stock goes back and it is
     * marked CANCELLED; with [adjustCustomerBalance] a credit it put on the ledger is paid back.
     */
    @JvmName("deleteSale") // SaleSaveContinuation (Java) calls it under this name.
    suspend fun deleteSale(saleId: String, adjustCustomerBalance: Boolean): Result<Unit> = runCatching {
        val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
        val now = System.currentTimeMillis()
        database.withTransaction {
            ImportSaleContinuation(this, shop, saleId, adjustCustomerBalance, now)()
            database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(shop.shopId, "SALE", "UPSERT", saleId))
        }
        syncScheduler.enqueueSyncNow()
    }

    /**
     * Rejects the shop's online orders that waited past [maxAgeMs] without being completed or paid
     * (PhoneParser.isSaleExpiredAt); POS sales and held tickets are never touched.
     */
    suspend fun purgeStaleSales(maxAgeMs: Long) {
        val shop = authRepository.licensePreferences.first() ?: return
        val now = System.currentTimeMillis()
        saleDao.getSalesForShop(shop.shopId)
            .filter { PhoneParser.isSaleExpiredAt(it, now, maxAgeMs) }
            .forEach { sale ->
                database.withTransaction { transitionSaleStatus(shop, sale.id, "REJECTED", null, null, null, null) }
            }
    }

    /**
     * The next receipt number of the shop. The counter never falls behind the highest sequence
     * already stored in the shop's sales, so a restored database does not reuse numbers.
     */
    suspend fun nextReceiptNumber(shopId: String): String {
        val stored = purchaseSyncStore.getReceiptCounter(shopId) ?: 1L
        val seen = saleDao.getMaxReceiptSequence(shopId)?.plus(1L) ?: 1L
        val sequence = maxOf(stored, seen)
        purchaseSyncStore.saveReceiptCounter(shopId, sequence + 1L)
        val prefix = purchaseSyncStore.getDeviceId().orEmpty()
        val number = String.format(Locale.US, "%04d", sequence)
        return if (prefix.isBlank()) "R-$number" else "R-$prefix-$number"
    }

    /**
     * Undoes a saved sale before it is saved again in a new form: its stock goes back to the
     * products unless a refund already returned it (returned by id, for the new sale to take
     * from), the sale is marked CANCELLED, and
     * with [adjustCustomerBalance] a credit it put on a customer's ledger is paid back by a PAYMENT
     * entry. A sale that does not exist changes nothing.
     */
    suspend fun reverseSale(
        shopId: String,
        saleId: String,
        adjustCustomerBalance: Boolean,
        customerIdValue: Long,
    ): Map<String, ProductEntity> {
        val sale = saleDao.getSale(shopId, saleId) ?: return emptyMap()
        // A refunded sale's stock went back with the refund (refundSaleSync), so none returns twice.
        val items = if (sale.paymentStatus == "REFUNDED") emptyList()
            else saleItemDao.getItemsForSale(saleId).filterNot { it.productId.startsWith("custom_") }
        val products = productDao.getProductsByIds(shopId, items.map { it.productId }.distinct()).associateBy { it.id }
        val restored = items.groupBy { it.productId }.mapNotNull { (id, lines) ->
            products[id]?.let { product ->
                val stock = kotlin.math.round((product.stockQuantity + lines.sumOf { it.quantity }) * 10_000.0) / 10_000.0
                product.copy(stockQuantity = stock, syncStatus = "PENDING", updatedAt = customerIdValue)
            }
        }
        if (restored.isNotEmpty()) productDao.insertAll(restored)
        saleDao.updateSaleStatus(shopId, saleId, "CANCELLED")
        val customer = sale.customerId
        if (adjustCustomerBalance && sale.paymentStatus == "UNPAID" && !customer.isNullOrBlank()) {
            customerLedgerDao.insert(
                CustomerLedgerEntity(
                    UUID.randomUUID().toString(), shopId, customer, saleId, sale.totalAmount, "PAYMENT",
                    "Reversal of sale ${sale.receiptNumber}", customerIdValue, "PENDING"
                )
            )
        }
        return restored.associateBy { it.id }
    }
}
