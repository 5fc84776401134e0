/*
 * One product row of a stock audit export, holding system and counted stock with their variances.
 */
package app.repository

data class StockAuditExportItem(
    val name: String,
    val sku: String,
    val barcode: String,
    val category: String,
    val price: Double,
    val systemStock: Double,
    val physicalCount: Double,
    val variance: Double,
    val valueVariance: Double
)
