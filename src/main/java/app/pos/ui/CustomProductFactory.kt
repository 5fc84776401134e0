/*
 * Appends one custom product row to a cart list and returns a new list, leaving the given list
 * untouched.
 */
package app.pos.ui

import app.model.CartItem

/**
 * Lägger till en anpassad produkt i kundvagnen.
 */
internal class CustomProductFactory(
    private val name: String,
    private val price: Double,
    private val barcode: Long,
    private val taxRate: Double,
    private val unit: String?,
) : (List<CartItem>) -> List<CartItem> {

    override fun invoke(current: List<CartItem>): List<CartItem> {
        val timestamp = System.currentTimeMillis()
        val randomSuffix = (100..999).random()
        // The id joins the current time in milliseconds with a random number from 100 to 999, such
        // as custom_<millis>_482, so two items made in the same millisecond differ only by their
        // suffix.
        val productId = "custom_${timestamp}_${randomSuffix}"

        val customCartItem = CartItem(
            productId = productId,
            productName = name,
            unitPrice = price,
            unitPricePaise = barcode,
            quantity = taxRate,
            stockQuantity = 999.0,
            currencyCode = unit
        )

        return current + customCartItem
    }
}
