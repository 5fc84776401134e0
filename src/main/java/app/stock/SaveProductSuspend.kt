/*
 * Captures every field of a product form and, when invoked, saves them through the view model's
 * repository (as an edit of the product held in the state, if any) and writes the outcome into the view model's shared mutable state. On success the
 * saved product fills both product and savedProduct and the message is cleared. On failure the
 * other fields are kept and only the message is set, using the error text or a fixed key when that
 * text is null.
 */
package app.stock

class SaveProductSuspend(
    private val viewModel: ProductViewModel,
    private val name: String,
    private val sku: String,
    private val category: String,
    private val brand: String,
    private val price: Double,
    private val costPrice: Double,
    private val quantity: Double,
    private val unit: String,
    private val barcode: String,
    private val notes: String,
    private val imageUrl: String,
    private val active: Boolean
) {
    suspend operator fun invoke() {
        val state = viewModel.mutableState
        // runCatching traps any Throwable from the save, cancellation included, so every failure
        // reaches onFailure instead of propagating to the caller.
        runCatching {
            viewModel.productRepository.saveProduct(existingProductId = state.value.product?.id, name = name, sku = sku, category = category, brand = brand, salePrice = price, costPrice = costPrice, stockQty = quantity, unit = unit, barcode = barcode, imagePath = imageUrl, isActive = active)
        }.fold(onSuccess = { saved -> state.value = state.value.copy(product = saved, savedProduct = saved, message = null) }, onFailure = { error -> state.value = state.value.copy(message = error.message ?: "__product_save_failed__") })
    }
}
