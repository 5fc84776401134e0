/*
 * Holds everything the reports screen draws as one immutable snapshot. Every field has a default,
 * so ReportsUiState() is a valid empty state and updates are made with copy().
 */
package reports

import app.model.DailySalesTotal as DailySales
import app.model.HourlySalesTotal as HourlySales
import app.model.PaymentBreakdown as PaymentSlice
import app.model.ProfitCoverage
import app.model.TopSellingItem

/**
 * Trend fields are nullable, unlike the summary totals, which start at zero.
 */
data class ReportsUiState(
    val rangeDurationLabel: String = "",
    val compareLabel: String = "",

    // top summary cards
    val totalSales: Double = 0.0,
    val totalProfit: Double = 0.0,
    val profitCoverage: ProfitCoverage = ProfitCoverage.EMPTY,
    val saleCount: Int = 0,
    val averageSale: Double = 0.0,
    val creditTotal: Double = 0.0,
    val itemsSold: Double = 0.0,

    // Trend values
    val trendSales: Double? = null,
    val trendProfit: Double? = null,
    val trendBills: Double? = null,
    val trendAvgBill: Double? = null,
    val trendCredit: Double? = null,


    val paymentBreakdown: List<PaymentSlice> = emptyList(),
    val dailySales: List<DailySales> = emptyList(),
    val hourlySales: List<HourlySales> = emptyList(),
    val topSellingItems: List<TopSellingItem> = emptyList(),


    val selectedPeriod: ReportPeriod = ReportPeriod.LAST_30_DAYS,

    // Logic Controls
    val isLocked: Boolean = false,


)
