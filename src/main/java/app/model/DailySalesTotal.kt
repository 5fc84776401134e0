/*
 * Holds the sale count and total amount for the day named by dayKey.
 */
package app.model

data class DailySalesTotal(
    val dayKey: String,
    val saleCount: Int,
    val totalAmount: Double
)
