package app.model

/**
 * Aggregated sales report for the range between [startTime] and [endTime].
 */
data class ReportSummary(
    val todaySales: Double,
    val dateRangeTotal: Double,
    val saleCount: Int,
    val paymentBreakdown: List<PaymentBreakdown>,
    val topSellingItems: List<TopSellingItem>,
    val dailySales: List<DailySalesTotal>,
    val hourlySales: List<HourlySalesTotal>,
    val itemsSold: Double,
    val totalProfit: Double,
    val profitCoverage: ProfitCoverage,
    val startTime: Long,
    val endTime: Long
)
