/*
 * Converts one stored table-order item back into a cart line for a given currency.
 */
package app.remote

import app.model.CartItem
import app.pos.ui.CurrencyMath

// ── Restaurant table orders ────────────────────────────────────────────────────

/** Snapshot of a single item inside a table order. */
data class RemoteTableItem(
    val productId: String,
    val productName: String,
    val unitPrice: Double,
    val unitPricePaise: Long?,
    val quantity: Double,
    val measurementUnit: String?,
    val variantId: String?,
    val variantName: String?,
    val imagePath: String?
    ) {
    fun toCartItem(currencyCode: String): CartItem {
        // The minor-unit price is recomputed from unitPrice for the given currency, so the stored
        // unitPricePaise is not used. A missing unit becomes UNIT, and a missing image path
        // becomes empty.
        val paise = CurrencyMath.toMinorUnits(unitPrice, currencyCode)
        return CartItem(
            productId = productId,
            productName = productName,
            unitPrice = unitPrice,
            unitPricePaise = paise,
            quantity = quantity,
            measurementUnit = measurementUnit ?: "UNIT",
            variantId = variantId,
            variantName = variantName,
            imagePath = imagePath.orEmpty(),
            currencyCode = currencyCode
        )
    }
}
