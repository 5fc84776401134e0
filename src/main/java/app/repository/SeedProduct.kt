/*
 * Holds one seed product, with separate INR and USD prices.
 */
package app.repository

data class SeedProduct(
    val name: String,
    val sku: String,
    val priceInr: Double,
    val priceUsd: Double,
    val unit: String,
    val category: String,
    val imageSubpath: String,
)
