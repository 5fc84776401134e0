/*
 * Applies a status change to one sale and, when a payment status is given, records how the sale
 * was paid. It loads the sale, rejects changes that the status rules forbid, and then takes one of
 * two paths. The first path updates the status only. The second path writes either split tenders
 * or a single settlement payment and sets the shared currencyCode and settledPaise locals. The
 * later customer-ledger step reuses those locals instead of working out the amounts again. Every
 * call that reaches the end also accepts the sale's pending items and queues a SALE sync row.
 */
package app.repository

import app.model.ShopInfo
import app.model.TenderEntry
import app.pos.ui.CurrencyMath
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import java.util.UUID

/**
 * Moves a sale to [newStatus] and, when given, to [paymentStatus]. Payment tenders, customer ledger entries and
 * sync queue rows are written along with it. Returns the previous status, or null when nothing changes.
 */
internal suspend fun SalesRepository.transitionSaleStatus(
    shop: ShopInfo,
    saleId: String,
    newStatus: String,
    paymentStatus: String?,
    settlementLines: List<NormalizedTender>?,
    staffId: String?,
    paymentMode: String?
): String? = run {
    val shopId = shop .shopId
    val sale = saleDao.getSale(shopId, saleId) ?: throw IllegalStateException("Order not found.")
    val oldStatus = sale.status
    val oldPayment = sale.paymentStatus
    // No-op case: the status is unchanged and the payment status is either absent or already
    // equal, so nothing is written and no sync row is queued.
    if (oldStatus == newStatus && (paymentStatus == null || oldPayment == paymentStatus)) return@run null
    // COMPLETED and REJECTED are terminal; keeping the same terminal status is still allowed,
    // which only happens here when the payment status differs.
    if (oldStatus in listOf("COMPLETED", "REJECTED") && newStatus != oldStatus) {
        throw IllegalStateException("Cannot transition terminal order $oldStatus to $newStatus")
    }
    // PAID can only follow UNPAID, PARTIAL or PAID; any other current payment status, including
    // null, throws before any write.
    if (paymentStatus == "PAID" && oldPayment !in listOf("UNPAID", "PARTIAL", "PAID")) {
        throw IllegalStateException("Cannot mark sale as paid: sale is currently $oldPayment")
    }

    if (paymentStatus == null) {
        // Status-only transition (e.g. accept/reject) — no payment row.
        saleDao.updateSaleStatus(shopId, saleId, newStatus)
    } else {
        // Only a move from UNPAID or PARTIAL to PAID counts as settling; PAID to PAID updates the
        // sale fields but writes no payments or ledger entry.
        val settling = paymentStatus == "PAID" && (oldPayment == "UNPAID" || oldPayment == "PARTIAL")
        // Currency code and settled amount in paise, once a settlement path has worked them out.
        var currencyCode: String? = null
        var settledPaise: Long? = null
        if (settling && !settlementLines.isNullOrEmpty()) {
            // Mixed-mode / multi-tender operator settlement.
            val settings = settingsRepository.refreshSettings()
            val code = settings.currencyCode
            val normalized = SalesRepository.toPayments(code, settlementLines.map { TenderEntry(it.amount, it.method) }, false)
            val tenderSum = normalized.sumOf { it.amountPaise }
            // Refund rows do not count towards what has already been paid.
            val activePayments = salePaymentDao.getPaymentsForSale(shopId, saleId).filterNot { it.method.endsWith("_REFUND") }
            // Older rows without amountPaise are converted from their major-unit amount.
            val paymentAppliedPaise = activePayments.sumOf { it.amountPaise ?: CurrencyMath.toMinorUnits(it.amount, code) }
            val ledgerPaidPaise = sale.customerId?.takeIf { it.isNotBlank() }?.let {
                CurrencyMath.toMinorUnits(
                    customerLedgerDao.sumPaidToSale(shopId, saleId), code
                )
            } ?: 0L
            val totalAmountPaise = sale.totalAmountPaise ?: CurrencyMath.toMinorUnits(sale.totalAmount, code)
            // Takes the larger of the recorded payments and the ledger total, not their sum.
            // Example: total 10000, payments 4000, ledger 3000 gives 10000 - 4000 = 6000
            // outstanding.
            val outstandingPaise = (totalAmountPaise - maxOf(paymentAppliedPaise, ledgerPaidPaise)).coerceAtLeast(0L)
            // The match must be exact in minor units, so with 6000 outstanding, tenders of 5000 +
            // 1000 pass while 5000 alone throws before the sale is touched.
            if (tenderSum != outstandingPaise) {
                throw IllegalArgumentException(
                    "Settlement tenders (" + CurrencyMath.toMajorUnits(tenderSum, code) + ") must equal outstanding balance (" + CurrencyMath.toMajorUnits(outstandingPaise, code) + ")."
                )
            }

            // The payment mode is always stored as SPLIT here, whatever paymentMode was passed.
            saleDao.updateSaleStatus(shopId, saleId, newStatus, paymentStatus, "SPLIT", staffId)
            val now = System.currentTimeMillis()
            // Every tender row shares one timestamp and starts as PENDING.
            val rows = normalized.map {
                SalePaymentEntity(
                    id = UUID.randomUUID().toString(), shopId = shopId, saleId = saleId, method = it.method, amount = it.amount, amountPaise = it.amountPaise, createdAt = now, syncStatus = "PENDING"
                )
            }
            salePaymentDao.insertAll(rows)
            // Handing these to the ledger step makes its entry equal the tender total.
            currencyCode = code
            settledPaise = tenderSum
        } else {
            // Single settlement mode (also covers simple Mark Paid).
            val lockedMode = if (paymentStatus == "PAID" && paymentMode != null && oldPayment in listOf(
                    "UNPAID", "PARTIAL"
                ) && sale.paymentMode != "PAY_LATER"
            ) {
                // The mode is replaced only when settling a sale that is not PAY_LATER; "upi" in
                // any letter case becomes UPI_QR, and all other cases keep the sale's existing
                // mode.
                if (paymentMode.equals("UPI", ignoreCase = true)) "UPI_QR" else paymentMode
            } else sale.paymentMode

            saleDao.updateSaleStatus(shopId, saleId, newStatus, paymentStatus, lockedMode, staffId)

            // A single-mode settlement records one payment for what earlier payments and the customer ledger have not covered yet.
            if (settling && settlementLines.isNullOrEmpty() && paymentMode != null) {
                val code = settingsRepository.refreshSettings().currencyCode
                val ledgerPaid = sale.customerId?.takeIf { it.isNotBlank() }?.let {
                    customerLedgerDao.sumPaidToSale(shopId, saleId)
                } ?: 0.0
                val totalAmountPaise = sale.totalAmountPaise ?: CurrencyMath.toMinorUnits(sale.totalAmount, code)
                // Like the split path, this path subtracts the larger of earlier sale payments and
                // the ledger total. Example: total 10000 with no payments and 2500 minor units in
                // the ledger leaves 7500.
                val paymentAppliedPaise = salePaymentDao.getPaymentsForSale(shopId, saleId).filterNot { it.method.endsWith("_REFUND") }
                    .sumOf { it.amountPaise ?: CurrencyMath.toMinorUnits(it.amount, code) }
                val outstandingPaise = (totalAmountPaise - maxOf(paymentAppliedPaise, CurrencyMath.toMinorUnits(ledgerPaid, code))).coerceAtLeast(0L)
                if (outstandingPaise > 0L) {
                    salePaymentDao.insertAll(
                        listOf(
                            SalePaymentEntity(
                                UUID.randomUUID().toString(), shopId, saleId, paymentMode,
                                CurrencyMath.toMajorUnits(outstandingPaise, code), outstandingPaise,
                                System.currentTimeMillis(), "PENDING"
                            )
                        )
                    )
                }
                currencyCode = code
                settledPaise = outstandingPaise
            }
        }

        // Settling the sale of a known customer adds a payment entry to the customer's ledger.
        val customerId = sale.customerId
        if (settling && !customerId.isNullOrBlank()) {
            val code = currencyCode ?: settingsRepository.refreshSettings().currencyCode
            // settledPaise is null only when a single-mode settlement had no paymentMode; the
            // amount is then the total minus what the ledger already shows, floored at zero.
            val amount = if (settledPaise != null) {
                CurrencyMath.toMajorUnits(settledPaise, code)
            } else {
                val ledgerPaid = customerLedgerDao.sumPaidToSale(shopId, saleId)
                val totalAmountPaise = sale.totalAmountPaise ?: CurrencyMath.toMinorUnits(sale.totalAmount, code)
                val remainingPaise = totalAmountPaise - CurrencyMath.toMinorUnits(ledgerPaid, code)
                CurrencyMath.toMajorUnits(remainingPaise.coerceAtLeast(0L), code)
            }
            // When the ledger already covers the total, the amount is zero and neither the entry
            // nor its sync row is written.
            if (amount > 0.0) {
                val entry = CustomerLedgerEntity(
                    UUID.randomUUID().toString(),
                    shopId,
                    customerId,
                    saleId,
                    amount,
                    "PAYMENT",
                    "Settled sale #${sale.receiptNumber}",
                    System.currentTimeMillis(),
                    "PENDING"
                )
                customerLedgerDao.insert(entry)
                // The key is built from the new entry's random id, so each ledger entry gets its
                // own sync row.
                database.syncQueueDao().insertSyncQueueEntry(
                    SyncKeys.entry(shopId, "CUSTOMER_LEDGER", "UPSERT", entry.id)
                )
            }
        }
    }
    // Accepting an order also accepts its items that are still pending.
    if (newStatus == "ACCEPTED") {
        val pendingItems = saleItemDao.getItemsForSale(saleId).filter { it.itemStatus == "PENDING" }
        pendingItems.forEach { item ->
            saleItemDao.updateItemStatus(shopId, saleId, item.id, "ACCEPTED")
        }
    }
    // The key depends only on shop and sale id, so every transition of this sale produces the same
    // SALE sync key.
    database.syncQueueDao().insertSyncQueueEntry(
        SyncKeys.entry(shopId, "SALE", "UPSERT", saleId)
    )
    // Returns the status held before the call, even when only the payment status changed.
    oldStatus
}
