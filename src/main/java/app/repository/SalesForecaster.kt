/*
 * Projects the next 30 days of sales from a list of dated daily totals. Dates are parsed and
 * sorted into a series of doubles. The series is then handled in one of three ways: fewer than 14
 * days uses the plain mean, a flat series returns a zero-width band, and anything else runs
 * additive Holt-Winters with a 7-day season. Residual spread from that run sets the band.
 */
package app.repository

import app.currency.ConnectivityObserver
import app.model.AiInsightsSummary
import app.model.DailySalesTotal
import app.model.InsightsPeriod
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.sqrt

/**
 * forecastSales reads none of the injected DAOs or repositories; its result depends solely on its
 * argument. generateSummary computes the insights through them.
 */
class SalesForecaster(
    val saleDao: SaleDao,
    val productDao: ProductDao,
    val customerLedgerDao: CustomerLedgerDao,
    val authRepository: AuthRepository,
    val dispatchersProvider: ConnectivityObserver
) {

    /**
     * Projects total sales for the next 30 days as (expected, lower, upper).
     * Short histories use a plain daily mean; longer ones use additive
     * Holt-Winters smoothing with a weekly season.
     */
    fun forecastSales(dailyTotals: List<DailySalesTotal>): SalesForecast {
        if (dailyTotals.isEmpty()) {
            return SalesForecast(0.0, 0.0, 0.0)
        }
        // A fresh formatter is built on each call, so calls share no parsing state.
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val points = ArrayList<Pair<Long, Number>>()
        for (total in dailyTotals) {
            // Entries with an unparseable date are skipped
            val point = try {
                val date = format.parse(total.dayKey)
                if (date != null) Pair(date.time, total.totalAmount) else null
            } catch (e: Exception) {
                null
            }
            if (point != null) {
                points.add(point)
            }
        }
        // Points are ordered by parsed timestamp, so input order does not matter; two entries with
        // the same date stay as two separate points.
        val values = points.sortedBy { it.first }.map { it.second.toDouble() }
        if (values.isEmpty()) {
            return SalesForecast(0.0, 0.0, 0.0)
        }
        val mean = values.average()
        if (values.size < 14) {
            // Example: a mean of 100 gives 3000 expected, with 2400 and 3600 as the ±20% bounds.
            val monthly = mean * 30
            return SalesForecast(monthly, monthly * 0.8, monthly * 1.2)
        }
        val variance = values.map { (it - mean) * (it - mean) }.average()
        // A constant series has nothing to smooth and no error to measure, so all three values are
        // equal.
        if (variance == 0.0 || variance.isNaN()) {
            val monthly = mean * 30
            return SalesForecast(monthly, monthly, monthly)
        }
        // The first week seeds the model: level is its mean, trend is the first-to-eighth-day
        // change per day, and each seasonal slot is that day's offset from the level.
        var level = values.take(7).average()
        var trend = ((if (7 < values.size) values[7] else values.last()) - values[0]) / 7
        val seasonal = DoubleArray(7)
        for (i in 0 until 7) {
            seasonal[i] = values[i] - level
        }
        val residuals = ArrayList<Double>()
        for (i in 7 until values.size) {
            val actual = values[i]
            // i % 7 lines up with the slot index used when seeding, so day 7 updates slot 0, day 8
            // updates slot 1, and so on.
            val season = i % 7
            val predictedLevel = level + trend
            val previousSeasonal = seasonal[season]
            val newLevel = (1.0 - 0.3) * predictedLevel + (actual - previousSeasonal) * 0.3
            trend = (1.0 - 0.1) * trend + (newLevel - level) * 0.1
            seasonal[season] = (1.0 - 0.2) * previousSeasonal + (actual - newLevel) * 0.2
            // The residual is the one-step-ahead error from the level, trend and season before
            // this day's update.
            residuals.add(actual - (predictedLevel + previousSeasonal))
            level = newLevel
        }
        val residualMean = if (residuals.isNotEmpty()) residuals.average() else 0.0
        val residualVariance = if (residuals.isNotEmpty()) {
            residuals.map { (it - residualMean) * (it - residualMean) }.average()
        } else {
            0.0
        }
        // 95% band for a single day's error
        val margin = sqrt(residualVariance) * 1.96
        var expected = 0.0
        for (h in 1 until 31) {
            // The season index continues the cycle from the last observed day. With 20 values, h =
            // 1 uses slot 20 % 7 = 6. Negative daily projections count as zero.
            expected += max(0.0, h * trend + level + seasonal[(values.size - 1 + h) % 7])
        }
        // Scaling by sqrt(30) treats daily errors as independent. A residual deviation of 10 gives
        // a margin of 19.6, so the band is about ±107.4 around the total.
        val upper = sqrt(30.0) * margin + expected
        val lower = max(0.0, expected - sqrt(30.0) * margin)
        return SalesForecast(expected, lower, upper)
    }

    fun emptySummary(period: InsightsPeriod): AiInsightsSummary = AiInsightsSummary(period = period)

    /**
     * The insights of the signed-in shop for [period] (InsightsComputeContinuation), on the IO
     * dispatcher, leaving out the recommendations the user dismissed.
     */
    suspend fun generateSummary(period: InsightsPeriod, dismissedIds: Collection<String>): AiInsightsSummary =
        withContext(dispatchersProvider.io) {
            val summary = InsightsComputeContinuation(this@SalesForecaster, period).compute()
            summary.copy(recommendations = summary.recommendations.filterNot { it.id in dismissedIds })
        }
}
