/*
 * Product action carrying barcode-keyed edits, with every field kept as an unparsed string.
 */
package app.stock

data class EditGlobalProduct(
    val barcode: String,
    val name: String,
    val price: String,
    val category: String,
    val brand: String
) : ProductAction()
