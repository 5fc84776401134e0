/*
 * Manages a shop's cash shifts and builds their Z-report totals. openShift writes a new OPEN row
 * only when the session exists, the float is non-negative and no shift of the shop is open.
 * closeShift and loadCurrentShift both pass the shift to buildShiftSummary, which queries the DAOs
 * over the window from openedAt to closedAt and combines the results. closeShift then writes the
 * computed cash figures back onto the row. withClosedTotals lets those stored figures override a
 * fresh recompute.
 */
package app.repository

import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import app.model.ZReportData
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * Single source of truth for cash shifts (open / close / Z-report).
 *
 * The shift row lives in the local database ([CashShiftEntity]). The Z-report
 * is computed locally from the shift's sales, payments and expenses.
 *
 * ## Time-window scoping
 *
 * Sales/payments/expenses are scoped to the shift by the window
 * `[openedAt, closedAt]` in epoch milliseconds, matching
 * `System.currentTimeMillis()`.
 */
class ShiftRepository(
    internal val cashShiftDao: CashShiftDao,
    private val salePaymentDao: SalePaymentDao,
    private val expenseDao: ExpenseDao,
    private val saleDao: SaleDao,
    internal val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository
) {

    /**
     * Returns the session's open shift with its live (not-yet-frozen) Z-report
     * totals up to now, or null if there is no session or no shift is open.
     */
    suspend fun loadCurrentShift(): ZReportData? {
        val session = authRepository.licensePreferences.first() ?: return null
        val shift = cashShiftDao.getOpenShift(session.shopId) ?: return null
        // The window ends at the current time, so every call recomputes the totals, and the
        // difference stays null because no counted cash is given.
        return buildShiftSummary(shift, countedCash = null, closedAt = System.currentTimeMillis())
    }

    /**
     * Failures from error, require and check are thrown inside runCatching and come back as
     * Result.failure, not as exceptions.
     */
    @JvmName("openShift") // ExportContinuation (Java) calls it under this name.
    suspend fun openShift(openingFloat: Double): Result<CashShiftEntity> = runCatching {
        val session = authRepository.licensePreferences.first()
            ?: error("Local session required before opening a shift.")
        require(openingFloat >= 0.0) { "Opening float cannot be negative." }

        // One open shift per shop.
        val existing = cashShiftDao.getOpenShift(session.shopId)
        // If an open shift exists for the shop, opening stops here and nothing is written.
        check(existing == null) { "A shift is already open. Close it first." }

        // The same timestamp is used for both openedAt and createdAt.
        val now = System.currentTimeMillis()
        // Math.round returns a Long, so a float of 250.5 is stored as 25050 paise alongside the
        // Double value.
        val shift = CashShiftEntity(
            id = UUID.randomUUID().toString(),
            shopId = session.shopId,
            openedAt = now,
            openingFloat = openingFloat,
            openingFloatPaise = Math.round(100.0 * openingFloat),
            // Close-time snapshot fields stay unset while the shift is open.
            null,
            null,
            null,
            null,
            null,
            null,
            status = "OPEN",
            cashierId = session.userId,
            note = "",
            createdAt = now,
            syncStatus = "PENDING"
        )
        // The row is written only after every check has passed, so a failed open leaves the
        // database untouched.
        cashShiftDao.insertShift(shift)
        shift
    }

    /**
     * Closes the open shift: snapshots the computed Z-report fields onto the
     * row, marks it closed, and returns the [ZReportData] including
     * counted-cash and difference.
     */
    @JvmName("closeShift") // CashShiftCloseContinuation (Java) calls it under this name.
    suspend fun closeShift(countedCash: Double): Result<ZReportData> = runCatching {
        val session = authRepository.licensePreferences.first()
            ?: error("Local session required before closing a shift.")
        require(countedCash >= 0.0) { "Counted cash cannot be negative." }

        val shift = cashShiftDao.getOpenShift(session.shopId)
            ?: error("No shift is open to close.")

        // A single closedAt is used for both the report window and the stored row, so the figures
        // written match the returned summary.
        val closedAt = System.currentTimeMillis()
        val summary = buildShiftSummary(shift, countedCash, closedAt)

        // Only cash sales, cash expenses, expected and counted cash are written to the row. The
        // UPI, card and dues figures exist only in the returned report.
        val closed = CashShiftEntity.withClosedStatus(
            entity = shift,
            closedAt = closedAt,
            cashSales = summary.cashSales,
            cashExpenses = summary.cashExpenses,
            expectedCash = summary.expectedCash,
            countedCash = countedCash,
            countedCashPaise = Math.round(countedCash * 100.0)
        )
        // If this write throws, the caller gets a failure and the computed summary is discarded.
        cashShiftDao.insertShift(closed)

        summary
    }

    // ─── Z-report ────────────────────────────────────────────────────────────

    /**
     * Computes the [ZReportData] for a shift over `[openedAt, closedAt]`.
     * The difference is null when [countedCash] is null.
     */
    suspend fun buildShiftSummary(
        shift: CashShiftEntity,
        countedCash: Double?,
        closedAt: Long
    ): ZReportData {
        val shopId = shift.shopId
        val openedAt = shift.openedAt

        // All three payment-method totals use the same shop and window, so they sum over the same
        // set of payments.
        val cashSales = salePaymentDao.getPaymentsByMethodInRange(shopId, "CASH", openedAt, closedAt)
        val upiSales = salePaymentDao.getPaymentsByMethodInRange(shopId, "UPI", openedAt, closedAt)
        val cardSales = salePaymentDao.getPaymentsByMethodInRange(shopId, "CARD", openedAt, closedAt)
        // CASH refunds in the window; treated as 0.0 if the query fails.
        val cashRefunds = runCatching { salePaymentDao.getPaymentsInRange(shopId, openedAt, closedAt) }.getOrDefault(0.0)
        val totalSales = saleDao.sumSalesInRange(shopId, openedAt, closedAt)
        val saleCount = saleDao.countSalesInRange(shopId, openedAt, closedAt)
        val cashExpenses = expenseDao.getExpensesInRange(shopId, openedAt, closedAt)

        // Dues = total sales - (net cash + UPI + card), each clamped at zero.
        val cashActualNet = (cashSales - cashRefunds).coerceAtLeast(0.0)
        // Example: total sales 1000, cash 600, refunds 50, UPI 200, card 100. Net cash is 550 and
        // dues are 1000 - 850 = 150. If payments exceed total sales, dues clamp to 0.
        val duesCredit = (totalSales - (cashActualNet + upiSales + cardSales)).coerceAtLeast(0.0)

        // Cash collected against credit during the shift.
        val creditCollectedCash = salePaymentDao.sumAmountInRange(shopId, openedAt, closedAt)
        // Expected drawer cash: opening float + cash sales + credit cash
        // collected - cash refunds - cash expenses.
        val expectedCash = shift.openingFloat + cashSales + creditCollectedCash - cashRefunds - cashExpenses

        // Settings are fetched again on every summary, so the shop name and currency code reflect
        // the latest values.
        val settings = settingsRepository.refreshSettings()

        return ZReportData(
            shiftId = shift.id,
            shopName = settings.shopName,
            openedAt = openedAt,
            closedAt = closedAt,
            openingFloat = shift.openingFloat,
            totalSales = totalSales,
            cashSales = cashSales,
            upiSales = upiSales,
            cardSales = cardSales,
            duesCredit = duesCredit,
            cashExpenses = cashExpenses,
            creditCollectedCash = creditCollectedCash,
            expectedCash = expectedCash,
            countedCash = countedCash,
            variance = countedCash?.let { it - expectedCash },
            saleCount = saleCount,
            currencyCode = settings.currencyCode,
            cashRefunds = cashRefunds
        )
    }

    /**
     * Builds the Z-report for a shift shown from history. If the shift is
     * closed and carries a frozen `expectedCash`, the frozen expected cash and
     * the frozen cash sales / cash expenses (where present) replace the
     * recomputed ones. `countedCash` always comes from the row; the difference
     * is recomputed against the frozen expected.
     *
     * Otherwise the live [buildShiftSummary] recompute is returned.
     */
    suspend fun withClosedTotals(shift: CashShiftEntity): ZReportData {
        // A row without closedAt gets a live window from openedAt up to now.
        val recomputed = buildShiftSummary(shift, countedCash = shift.countedCash, closedAt = shift.closedAt ?: System.currentTimeMillis())
        val frozenExpected = shift.expectedCash
        // Any status other than the exact string CLOSED, or a missing stored expected cash, falls
        // back to the recompute.
        if (shift.status != "CLOSED" || frozenExpected == null) return recomputed

        // Prefer the frozen sale splits when they were captured at close.
        val cashSales = shift.cashSales ?: recomputed.cashSales
        val cashExpenses = shift.cashExpenses ?: recomputed.cashExpenses
        // Total, UPI, card, dues and sale count still come from the recompute. Only the cash
        // figures and the difference use stored values.
        return recomputed.copy(
            cashSales = cashSales,
            cashExpenses = cashExpenses,
            expectedCash = frozenExpected,
            countedCash = shift.countedCash,
            variance = shift.countedCash?.minus(frozenExpected)
        )
    }
}
