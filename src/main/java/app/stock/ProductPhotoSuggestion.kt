/*
 * Suggested product fields, all optional, with a confidence score defaulting to 0.
 */
package app.stock

data class ProductPhotoSuggestion(
    val name: String? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val price: String? = null,
    val confidence: Int = 0
)
