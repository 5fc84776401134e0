/*
 * Holds one line of a recent sale: product, quantity with its unit, and line total.
 */
package app.model

data class RecentSaleItemRecord(
    val id: String,
    val productId: String,
    val productName: String,
    val quantity: Double,
    val measurementUnit: String,
    val lineTotal: Double,
    val createdAt: Long
)
