/*
 * Saves one point-of-sale sale to local storage in a single suspended call. invoke may first
 * reverse a sale being replaced. It then builds item, sale, stock, movement, ledger, payment and
 * sync-queue records from the cart, the bill totals and the constructor values, and writes them
 * through the repository's DAOs. Products are looked up once, and that map is shared by item
 * costing, stock deduction and movement creation.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import app.model.CartItem
import app.model.ShopInfo
import app.model.TenderEntry
import app.pos.ui.BillTotals
import app.pos.ui.CurrencyMath
import app.sync.SyncKeys
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds every input of one sale, with money given both as Double major units and as Long minor
 * units where the caller already has them.
 */
class SaveSaleCoroutine(
    val amountPaid: Double,
    val customerIdValue: Long,
    val amountPaidPaise: Long,
    val discount: Double?,
    val surcharge: Double?,
    val originalSaleId: String?,
    val saleIdValue: String,
    val receiptNumber: String?,
    val currency: String,
    val customerId: String,
    val saleStatus: String,
    val ledgerRef: String?,
    val paymentStatus: String,
    val note: String,
    val label: String,
    val orderStatus: String,
    val rate: String,
    val paymentMethod: String,
    val items: List<CartItem>,
    val paymentList: List<NormalizedTender>,
    val repository: SalesRepository,
    val totals: BillTotals,
    val shopInfo: ShopInfo
) {
        /**
         * Every call creates new random ids for item, movement, ledger and payment rows, so each
         * run writes new rows of those kinds.
         */
        suspend operator fun invoke() {
            // When this sale replaces an earlier one, undo the earlier sale first and reuse the restored products.
            val restoredProducts = if (!originalSaleId.isNullOrBlank() && originalSaleId != saleIdValue) {
                repository.reverseSale(shopInfo.shopId, originalSaleId, adjustCustomerBalance = true, customerIdValue = customerIdValue)
            } else {
                emptyMap()
            }

            // The right-hand map wins on `+`, so restored products from the reversal replace the
            // freshly fetched copies with the same id.
            val saleProducts = repository.productDao.getProductsByIds(shopInfo.shopId, items.map { it.productId }.distinct())
                .associateBy { it.id } + restoredProducts
            val saleItems = items.map { item ->
                val product = saleProducts[item.productId]
                // Only items whose id starts with "custom_" may lack a stored product; any other
                // missing product throws IllegalStateException.
                check(product != null || item.productId.startsWith("custom_")) { "Missing product ${item.productName}" }
                val unitPaise = item.unitPricePaise?.takeIf { item.currencyCode == currency } ?: CurrencyMath.toMinorUnits(item.unitPrice, currency)
                // Rounds the line to whole minor units; for example, 1999 × 1.5 = 2998.5 becomes
                // 2999 with HALF_UP.
                val lineTotalPaise = BigDecimal.valueOf(unitPaise).multiply(BigDecimal.valueOf(item.quantity)).setScale(0, RoundingMode.HALF_UP).toLong()
                val lineTotal = CurrencyMath.toMajorUnits(lineTotalPaise, currency)
                SaleItemEntity(java.util.UUID.randomUUID().toString(), shopInfo.shopId, saleIdValue, item.productId, item.productName, item.quantity, item.measurementUnit, item.unitPrice, unitPaise, lineTotal, lineTotalPaise, item.variantId, item.variantName, item.modifiersJson, product?.purchasePrice ?: 0.0, product?.purchasePricePaise ?: 0L)
            }
            // A receipt number is drawn from the repository only when none was supplied.
            val saleReceiptNumber = receiptNumber ?: repository.nextReceiptNumber(shopInfo.shopId)

            // Each major-unit total is stored with its minor-unit conversion, except the total,
            // whose minor units are taken as given in amountPaidPaise.
            val sale = SaleEntity(saleIdValue, customerId, shopInfo.shopId, saleReceiptNumber, totals.subtotal, CurrencyMath.toMinorUnits(totals.subtotal, currency), totals.taxAmount, CurrencyMath.toMinorUnits(totals.taxAmount, currency), totals.discountAmount, CurrencyMath.toMinorUnits(totals.discountAmount, currency), totals.deliveryChargeAmount, CurrencyMath.toMinorUnits(totals.deliveryChargeAmount, currency), totals.packingChargeAmount, CurrencyMath.toMinorUnits(totals.packingChargeAmount, currency), totals.totalAmount, amountPaidPaise, saleStatus, ledgerRef, paymentStatus, shopInfo.userId, customerIdValue, "PENDING", note, "STANDARD", label, null, "POS", orderStatus, discount?.let { CurrencyMath.roundAmount(it, currency) }, surcharge?.let { CurrencyMath.roundAmount(it, currency) }, rate)
            val saleQuantities = items.filterNot { it.productId.startsWith("custom_") }
            // Grouping lets several cart lines for one product deduct stock once; for example,
            // lines of 2 and 1.5 subtract 3.5.
            val changedProducts = saleQuantities.groupBy { it.productId }.map { (id, qtyItems) ->
                val product = saleProducts[id] ?: error("Missing product $id")
                val qty = qtyItems.sumOf { it.quantity }
                // Rounds the new stock to four decimals; for example, 10 − 0.33333 gives 9.6667.
                product.copy(stockQuantity = kotlin.math.round((product.stockQuantity - qty) * 10_000.0) / 10_000.0, syncStatus = "PENDING", updatedAt = customerIdValue)
            }
            val movements = saleQuantities.map { item ->
                val movementId = java.util.UUID.randomUUID().toString()
                // Quantity is negated so the movement records stock leaving. getValue cannot fail
                // here because the grouping above already required every non-custom product.
                StockMovementEntity(movementId, movementId, shopInfo.shopId, item.productId, saleIdValue, -item.quantity, "SALE", "Sale $saleReceiptNumber", customerIdValue, "PENDING")
            }
            // A credit ledger row exists only for unpaid sales that are not PENDING by method and
            // not ACCEPTED as orders, and only when ledgerRef is non-null.
            val ledgerEntry = if (paymentStatus == "UNPAID" && paymentMethod != "PENDING" && orderStatus != "ACCEPTED") {
                ledgerRef?.let { CustomerLedgerEntity(java.util.UUID.randomUUID().toString(), shopInfo.shopId, it, saleIdValue, amountPaid, "CREDIT", "Sale $saleReceiptNumber", customerIdValue,"PENDING") }
            } else null
            // The queue holds the ledger entry first, then the sale, which is skipped when
            // saleStatus is "PENDING", then one entry per stock movement.
            val queue = buildList {
                ledgerEntry?.let { add(SyncKeys.entry(shopInfo.shopId, "CUSTOMER_LEDGER", "UPSERT", it.id)) }
                if (saleStatus != "PENDING") add(SyncKeys.entry(shopInfo.shopId, "SALE", "APPEND", saleIdValue))
                movements.forEach { add(SyncKeys.entry(shopInfo.shopId, "STOCK_MOVEMENT", "APPEND", it.id)) }
            }
            // Payment rows are written only for PAID sales. With no resolved payments, one tender
            // of amountPaidPaise under paymentMethod is used.
            val payments = if (paymentStatus == "PAID") {
                when {
                    paymentList.isEmpty() -> SalesRepository.toPayments(currency, listOf(TenderEntry(CurrencyMath.toMajorUnits(amountPaidPaise, currency), paymentMethod)), false)
                    else -> paymentList
                }.map { payment ->
                    SalePaymentEntity(
                        java.util.UUID.randomUUID().toString(),
                        shopInfo.shopId,
                        saleIdValue,
                        payment.method,
                        payment.amount,
                        payment.amountPaise,
                        customerIdValue,
                        "PENDING"
                    )
                }
            } else emptyList()
            // The sale row goes in before its items, payments, stock and ledger rows, and the sync
            // queue is inserted last.
            repository.saleDao.insertSale(sale)
            repository.saleItemDao.insertAll(saleItems)
            if (payments.isNotEmpty()) repository.salePaymentDao.insertAll(payments)
            repository.productDao.insertAll(changedProducts)
            repository.stockMovementDao.insertAll(movements)
            ledgerEntry?.let { repository.customerLedgerDao.insert(it) }
            repository.database.syncQueueDao().insertSyncQueueEntries(queue)
        }
    }
