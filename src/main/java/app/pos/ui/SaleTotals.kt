/*
 * Reads a stored sale's amounts back: whether its tax was carried inside the prices.
 */
package app.pos.ui

import kotlin.math.abs

object SaleTotals {
    /**
     * A sale is tax-inclusive when it has tax and its total equals the discounted subtotal plus the
     * charges, that is, when the tax was not added on top. Amounts are compared to within half a
     * cent.
     */
    fun isTaxInclusive(
        subtotal: Double,
        discountAmount: Double,
        taxAmount: Double,
        deliveryChargeAmount: Double,
        packingChargeAmount: Double,
        totalAmount: Double
    ): Boolean {
        if (!(taxAmount > 0.0)) return false
        val base = (subtotal - discountAmount).coerceAtLeast(0.0) + deliveryChargeAmount + packingChargeAmount
        return abs(totalAmount - base) < 0.005
    }
}
