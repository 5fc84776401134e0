/*
 * Builds the insights report for the shop in the license preferences, and falls back to the ledger
 * source when there is no shop or any step throws. It reads current and previous period figures
 * from the range the period calculator gives, plus a filled 90-day daily series that drives the
 * forecast. The part of that series from the period start on is refilled over the period window
 * and passed, with the product, sale, payment and ledger lists, to the report builder. All DAO
 * calls run one after another inside a single try block.
 */
package app.repository

import android.util.Log
import app.helpers.AppHelpers
import app.model.AiInsightsSummary
import app.model.InsightsPeriod
import app.model.ShopInfo
import app.navigation.NavigationHelper
import app.model.ObservationMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

class InsightsComputeContinuation(
    private val repository: InsightsRepository,
    private val periodCalculator: InsightsPeriod,
) {
    suspend fun compute(): AiInsightsSummary {
        val shopInfo: ShopInfo? = repository.authRepository.licensePreferences.first()
        val customerId = shopInfo?.shopId
        // Both the preferences and their shopId must be non-null; otherwise no query runs and the
        // fallback at the end is returned.
        if (shopInfo != null && customerId != null) {
            try {
                // A single timestamp anchors both the period range and the 90-day window, so the
                // two agree.
                val now = System.currentTimeMillis()
                val period = periodCalculator.rangeFor(now)
                val start = period.startTime
                val end = period.endTime
                val prevStart = period.previousStartTime
                val prevEnd = period.previousEndTime

                val totalSales = repository.saleDao.sumSalesInRange(customerId, start, end)
                val salesSummary = repository.saleDao.getSalesTotal(customerId, start, end)
                val uniqueCustomers = repository.saleDao.countSalesInRange(customerId, start, end)

                // The previous period is queried only for total sales and unique customers.
                val prevTotalSales = repository.saleDao.sumSalesInRange(customerId, prevStart, prevEnd)
                val prevUniqueCustomers = repository.saleDao.countSalesInRange(customerId, prevStart, prevEnd)

                // The last 90 days of history feed the forecast.
                val cal = Calendar.getInstance().apply {
                    timeInMillis = now
                    add(Calendar.DAY_OF_YEAR, -90)
                }
                val ninetyDaysAgo = cal.timeInMillis

                val recentSales = repository.saleDao.getSalesInRange(customerId, ninetyDaysAgo, now)
                val allChartSales = NavigationHelper.clipToWindow(recentSales, ninetyDaysAgo, now, ObservationMode.FIRST_OBSERVATION)
                val forecast = repository.forecastSales(allChartSales)

                val topProducts = repository.productDao.getActiveProducts(customerId)
                val monthlySummary = repository.saleDao.getSalesInRangeList(customerId, start, end)
                val dailySales = repository.saleDao.getTopProducts(customerId, start, end, 50)
                val salePayments = repository.saleDao.getSalesStats(customerId, start, end)
                val ledgerEntries = repository.customerLedgerDao.getCustomerBalances(customerId)

                // Keep only the days from the period start on, then rebuild the series over the period.
                val startDate = Date(start)
                // Dates are compared as yyyy-MM-dd strings, whose text order matches calendar
                // order because year, month and day are zero-padded, so a day on or after the
                // period start passes the filter.
                val startDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate)
                val filteredChartSales = allChartSales.filter { it.dayKey.compareTo(startDateFormat) >= 0 }

                val periodDays = period.daysCount
                // Filling again over start to end means that days past the 90-day window or with
                // no sales still appear in the series.
                val windowSales = NavigationHelper.clipToWindow(filteredChartSales, start, end, ObservationMode.WINDOW_START)
                val floatSales = windowSales.map { it.totalAmount.toFloat() }
                val salesTrend = windowSales.takeLast(periodDays)

                val body = AppHelpers.buildAiInsights(
                    customerId,
                    periodCalculator,
                    period,
                    totalSales,
                    uniqueCustomers,
                    prevTotalSales,
                    prevUniqueCustomers,
                    salesSummary,
                    topProducts,
                    monthlySummary,
                    dailySales,
                    salePayments,
                    ledgerEntries,
                    salesTrend,
                    forecast.total,
                    forecast.lower,
                    forecast.upper,
                    now
                )
                return body
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception is logged and swallowed, so control falls through to the fallback
                // return below.
                Log.e("AiInsightsRepository", "Failed to compute insights", e)
            }
        }
        return repository.emptySummary(periodCalculator)
    }
}
