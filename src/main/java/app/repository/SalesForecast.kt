/*
 * A sales projection for the coming 30 days: the expected total and the band around it.
 */
package app.repository

data class SalesForecast(
    val total: Double,
    val lower: Double,
    val upper: Double
)
