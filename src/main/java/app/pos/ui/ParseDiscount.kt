/*
 * Builds an AdHocDiscount from a type string and an amount. Non-positive amounts and any type
 * other than an exact FLAT or PERCENT give null.
 */
package app.pos.ui

fun parseDiscount(type: String, value: Double): AdHocDiscount? = when {
    value <= 0 -> null
    type == "FLAT" -> AdHocDiscount(DiscountType.FLAT, value)
    type == "PERCENT" -> AdHocDiscount(DiscountType.PERCENT, value)
    else -> null
}
