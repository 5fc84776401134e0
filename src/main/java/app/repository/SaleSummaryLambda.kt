/*
 * A suspend function object that runs against the SalesRepository's DAO and helpers for the window
 * from windowStart to windowEnd. It gathers revenue, profit coverage, sale count, payment-mode
 * breakdown, top items grouped by groupBy, hourly sales and total items sold. It then assembles
 * them into one ReportSummary.
 */
package app.repository

import app.model.ProfitCoverage
import app.model.ReportSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import q9.NavigationHelper
import r5.ObservationMode

// Builds the sales report summary of the active shop for one time window.
internal class SaleSummaryLambda(
    private val owner: SalesRepository,
    private val windowStart: Long,
    private val windowEnd: Long,
    private val groupBy: Int
) : suspend (CoroutineScope) -> ReportSummary {
    override suspend fun invoke(scope: CoroutineScope): ReportSummary = owner.run {
        val start = windowStart.toLong()
        val end = windowEnd.toLong()
        // Without stored shop info or a customer id, returns an all-zero summary with empty lists,
        // whose window bounds are 0 rather than the requested ones.
        val customerId = authRepository.storedShopInfo.first()?.customerId ?: return ReportSummary(0.0, 0.0, 0, emptyList(), emptyList(), emptyList(), emptyList(), 0.0, 0.0, ProfitCoverage.EMPTY, 0, 0)
        val totalRevenue = saleDao.getTotalRevenue(customerId, start, end)
        val totalProfit = saleDao.getProfitCoverage(customerId, start, end)
        // Only the sales list is clipped to the window bounds, in WINDOW_START mode; the other
        // figures come straight from the DAO.
        val sales = NavigationHelper.clipToWindow(saleDao.getSalesInWindow(customerId, start, end), start, end, ObservationMode.WINDOW_START)
        val netProfit = totalProfit.netProfit
        val salesCount = saleDao.getSalesCount(customerId, start, end)
        val paymentModeBreakdown = groupByPaymentMode(customerId, start, end)
        val topSellingItem = saleDao.getTopSellingItems(customerId, start, end, groupBy)
        val topSellingItems = topSellingItem
        val itemsSold = saleDao.getHourlySales(customerId, start, end)
        val hourlySales = itemsSold
        val itemsSold2 = saleDao.getTotalItemsSold(customerId, start, end)
        val totalProfit2 = totalProfit
        val netProfit2 = netProfit
        // grossSales repeats totalRevenue, and totalProfit takes the net profit from the coverage,
        // while profitCoverage keeps the whole coverage object.
        return ReportSummary(
            totalRevenue = totalRevenue,
            grossSales = totalRevenue,
            salesCount = salesCount,
            paymentModeBreakdown = paymentModeBreakdown,
            topSellingItems = topSellingItems,
            sales = sales,
            hourlySales = hourlySales,
            totalItemsSold = itemsSold2,
            totalProfit = netProfit2,
            profitCoverage = totalProfit2,
            windowStart = start,
            windowEnd = end
        )
    }

}
