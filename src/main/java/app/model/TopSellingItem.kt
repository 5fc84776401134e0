/*
 * Holds one product's sold quantity, revenue and transaction count for best-seller rankings.
 */
package app.model

data class TopSellingItem(
    val productId: String,
    val productName: String,
    val totalQuantity: Double,
    val totalRevenue: Double,
    val transactionCount: Int
)
