/*
 * Holds a product's stock and average daily sales, with an optional estimate of days left.
 */
package app.model

data class InventoryPrediction(
    val productId: String,
    val productName: String,
    val stockQuantity: Double,
    val soldQuantity: Double,
    val averageDailySold: Double,
    val estimatedDaysLeft: Int?
)
