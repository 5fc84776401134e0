/*
 * A suspend function object that runs against the SalesRepository2's DAO and helpers for the window
 * from windowStart to windowEnd. It gathers revenue, profit coverage, sale count, payment-mode
 * breakdown, top items grouped by groupBy, hourly sales and total items sold. It then assembles
 * them into one ReportSummary.
 */
package app.repository

import app.model.ProfitCoverage
import app.model.ReportSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.navigation.NavigationHelper
import app.model.ObservationMode

// Builds the sales report summary of the active shop for one time window.
internal class SaleSummaryLambda(
    private val owner: SalesRepository2,
    private val windowStart: Long,
    private val windowEnd: Long,
    private val groupBy: Int
) : suspend (CoroutineScope) -> ReportSummary {
    override suspend fun invoke(scope: CoroutineScope): ReportSummary = owner.run {
        val start = windowStart.toLong()
        val end = windowEnd.toLong()
        // Without stored shop info or a customer id, returns an all-zero summary with empty lists,
        // whose window bounds are 0 rather than the requested ones.
        val customerId = authRepository.licensePreferences.first()?.shopId ?: return ReportSummary(0.0, 0.0, 0, emptyList(), emptyList(), emptyList(), emptyList(), 0.0, 0.0, ProfitCoverage.EMPTY, 0, 0)
        val totalRevenue = saleDao.sumSalesInRange(customerId, start, end)
        val totalProfit = saleDao.getSalesTotal(customerId, start, end)
        // Only the sales list is clipped to the window bounds, in WINDOW_START mode; the other
        // figures come straight from the DAO.
        val sales = NavigationHelper.clipToWindow(saleDao.getSalesInRange(customerId, start, end), start, end, ObservationMode.WINDOW_START)
        val netProfit = totalProfit.adjustedGrossProfit()
        val salesCount = saleDao.countSalesInRange(customerId, start, end)
        val paymentModeBreakdown = groupByPaymentMode(customerId, start, end)
        val topSellingItems = saleDao.getTopProducts(customerId, start, end, groupBy)
        val hourlySales = saleDao.getSalesStats(customerId, start, end)
        val itemsSold = saleDao.loadSalesTotals(customerId, start, end)
        // The window's revenue fills both revenue fields, and totalProfit takes the net profit
        // from the coverage, while profitCoverage keeps the whole coverage object.
        return ReportSummary(
            totalRevenue,
            totalRevenue,
            salesCount,
            paymentModeBreakdown,
            topSellingItems,
            sales,
            hourlySales,
            itemsSold,
            netProfit,
            totalProfit,
            start,
            end
        )
    }
}
