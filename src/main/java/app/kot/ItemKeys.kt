/*
 * Identifies a cart line for the kitchen: the same product in another variant or with other
 * modifiers is a different line to cook.
 */
package app.kot

import app.model.CartItem

/**
 * Joins the product id, variant id, variant name and the modifiers (their JSON, or else their
 * names in order) with "|", so two lines share a key only when the kitchen makes the same thing.
 */
fun buildItemKey(item: CartItem): String {
    val modifiers = item.modifiersJson?.takeIf { it.isNotBlank() } ?: item.modifiers.joinToString(",") { it.modifierName }
    return listOf(item.productId, item.variantId.orEmpty(), item.variantName.orEmpty(), modifiers).joinToString("|")
}
