/*
 * One recent-sale row, with text preformatted and either an emoji badge or image path.
 */
package app.dashboard

data class DashboardRecentSaleUiModel(
    val id: String,
    val productId: String,
    val productName: String,
    val details: String,
    val amountFormatted: String,
    val emoji: String,
    val emojiBgColor: String,
    val imagePath: String
)

/** The name DashboardStateBuilder uses for the same row. */
typealias RecentItemRow = DashboardRecentSaleUiModel
