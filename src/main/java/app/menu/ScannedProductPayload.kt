/*
 * Immutable scanned product: barcode, name, price, unit, category and brand.
 */
package app.menu

data class ScannedProductPayload(
    val barcode: String,
    val name: String,
    val price: Double,
    val unit: String,
    val category: String,
    val brand: String,
    val isSmartQr: Boolean,
)
