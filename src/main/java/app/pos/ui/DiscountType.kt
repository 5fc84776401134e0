/*
 * How an ad hoc cart discount is read: FLAT is an amount, PERCENT a share of the subtotal.
 */
package app.pos.ui

enum class DiscountType {
    FLAT,
    PERCENT
}
