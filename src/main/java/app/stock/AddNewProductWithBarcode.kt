/*
 * Carries the barcode for the action that adds a new product with that code.
 */
package app.stock

data class AddNewProductWithBarcode(val barcode: String) : ProductAction()
