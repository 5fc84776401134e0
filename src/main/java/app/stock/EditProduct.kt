/*
 * Product action that refers to a single product by its id only.
 */
package app.stock

data class EditProduct(val productId: String) : ProductAction()
