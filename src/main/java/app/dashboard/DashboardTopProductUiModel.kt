/*
 * Ranked top-product row: rank order, sales and revenue text, and emoji or image.
 */
package app.dashboard

data class DashboardTopProductUiModel(
    val rank: Int,
    val productId: String,
    val productName: String,
    val soldFormatted: String,
    val revenueFormatted: String,
    val emoji: String,
    val emojiBgColor: String,
    val imagePath: String
)

/** The names DashboardStateBuilder and DashboardUiState use for the same row. */
typealias TopProductRow = DashboardTopProductUiModel
typealias HomeTopProduct = DashboardTopProductUiModel
