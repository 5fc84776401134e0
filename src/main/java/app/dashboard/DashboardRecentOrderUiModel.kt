/*
 * Display-ready fields for one recent order row, all preformatted as strings.
 */
package app.dashboard

data class DashboardRecentOrderUiModel(
    val id: String,
    val receiptNumber: String,
    val timeFormatted: String,
    val amountFormatted: String,
    val paymentModeLabel: String,
    val paymentStatusLabel: String
)

/** The name DashboardStateBuilder uses for the same row. */
typealias RecentSaleRow = DashboardRecentOrderUiModel
