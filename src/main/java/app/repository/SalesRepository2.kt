/*
 * Totals a shop's sales over a time span from SaleDao queries: payments merged across single and
 * split payments, plus amounts, counts, tax, profit and cost. loadSummary runs every query on the
 * IO dispatcher of the injected observer through SaleSummaryLambda, which reuses groupByPaymentMode
 * for the payment part.
 */
package app.repository

import app.currency.ConnectivityObserver
import app.model.PaymentBreakdown
import app.model.ReportSummary
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import kotlinx.coroutines.withContext

class SalesRepository2(
    internal val saleDao: SaleDao,
    private val dispatchersProvider: ConnectivityObserver,
    internal val authRepository: AuthRepository
) {

    /**
     * Rows of both queries that share a mode after mapping are summed, so UPI 100 and UPI_QR 50
     * become one UPI_QR row of 150. Sorting happens before filtering, and the filter also drops
     * negative totals.
     */
    suspend fun groupByPaymentMode(
        shopId: String,
        fromTimestamp: Long,
        toTimestamp: Long
    ): List<PaymentBreakdown> {
        val base = saleDao.getCompletedSalesInRange(shopId, fromTimestamp, toTimestamp)
        val splits = saleDao.getRevenueInRange(shopId, fromTimestamp, toTimestamp)
        // Plain UPI payments are counted together with UPI_QR; near-zero totals are dropped.
        return (splits + base)
            .groupBy { if (it.paymentMode.equals("UPI", ignoreCase = true)) "UPI_QR" else it.paymentMode }
            .map { (mode, rows) -> PaymentBreakdown(mode, rows.sumOf(PaymentBreakdown::totalAmount)) }
            .sortedByDescending(PaymentBreakdown::totalAmount)
            .filter { it.totalAmount >= 0.005 }
    }

    /**
     * The sales report of the signed-in shop for [fromTimestamp]..[toTimestamp] (SaleSummaryLambda),
     * with at most [topSize] top-selling items; run on the injected IO dispatcher.
     */
    suspend fun loadSummary(
        fromTimestamp: Long,
        toTimestamp: Long,
        topSize: Int
    ): ReportSummary = withContext(dispatchersProvider.io) {
        SaleSummaryLambda(this@SalesRepository2, fromTimestamp, toTimestamp, topSize)(this)
    }
}
