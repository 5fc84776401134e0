/*
 * Totals a shop's sales over a time span from SaleDao queries: payments merged across single and
 * split payments, plus amounts, counts, tax, profit and cost. loadSummary runs every query on the
 * IO dispatcher of the injected observer and reuses groupByPaymentMode for the payment part.
 */
package app.repository

import app.currency.ConnectivityObserver
import app.model.PaymentBreakdown
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import kotlinx.coroutines.withContext

class SalesRepository2(
    private val saleDao: SaleDao,
    private val dispatchersProvider: ConnectivityObserver,
    private val authRepository: AuthRepository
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
        val base = saleDao.paymentTotalsByMode(shopId, fromTimestamp, toTimestamp)
        val splits = saleDao.splitPaymentTotalsByMode(shopId, fromTimestamp, toTimestamp)
        // Plain UPI payments are counted together with UPI_QR; near-zero totals are dropped.
        return (splits + base)
            .groupBy { if (it.paymentMode.equals("UPI", ignoreCase = true)) "UPI_QR" else it.paymentMode }
            .map { (mode, rows) -> PaymentBreakdown(rows.sumOf(PaymentBreakdown::totalAmount), mode) }
            .sortedByDescending(PaymentBreakdown::totalAmount)
            .filter { it.totalAmount >= 0.005 }
    }

    suspend fun loadSummary(
        fromTimestamp: Long,
        toTimestamp: Long,
        includeFutureDays: Int
    ): OnlineSalesRepository.SaleSummary = withContext(dispatchersProvider.ioDispatcher) {
        val begin = DateUtils.startOfDay(fromTimestamp)
        // The end is pushed two days past the end of toTimestamp's day, and maxOf keeps it from
        // falling before begin when toTimestamp lies well before fromTimestamp.
        val finish = maxOf(begin, DateUtils.endOfDay(toTimestamp) + 2L * DateUtils.MILLIS_PER_DAY)
        // The second window starts at the day start given by DateUtils.startOfDayPlus with
        // includeFutureDays and ends at the same finish as the full span.
        val lastDay = DateUtils.startOfDayPlus(otherDays = includeFutureDays)
        // Every query uses authRepository.shopId and the widened begin to finish span, not the
        // timestamps as passed.
        val totalSales = saleDao.sumSaleAmounts(authRepository.shopId, begin, finish)
        val saleCount = saleDao.countSales(authRepository.shopId, begin, finish)
        val totalTax = saleDao.sumTax(authRepository.shopId, begin, finish)
        val profit = saleDao.sumProfit(authRepository.shopId, begin, finish)
        val costPrice = saleDao.sumCost(authRepository.shopId, begin, finish)
        val payments = groupByPaymentMode(authRepository.shopId, begin, finish)
        val lastDaySales = saleDao.sumSaleAmounts(authRepository.shopId, lastDay, finish)
        val lastDayCount = saleDao.countSales(authRepository.shopId, lastDay, finish)
        // fromDate and toDate report the widened span, and the today fields hold the totals of the
        // window that starts at lastDay.
        OnlineSalesRepository.SaleSummary(
            fromDate = begin,
            toDate = finish,
            totalSalesCount = saleCount,
            totalSalesAmount = totalSales,
            totalTaxAmount = totalTax,
            totalProfitAmount = profit,
            totalCostAmount = costPrice,
            salesByPaymentMode = payments,
            todayTotalSales = lastDaySales,
            todaySalesCount = lastDayCount
        )
    }
}
