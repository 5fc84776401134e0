/*
 * Produces a changed copy of a cart list for one item, with kind choosing decrement, increment or
 * removal. The given list is never mutated, because changes go to a mutable copy or through
 * filterNot. Decrement, increment and removal find rows by productId together with variantId.
 */
package app.pos.ui

import app.model.CartItem

internal class CartItemUpdater(
    private val item: CartItem,
    private val kind: Int,
) : (List<CartItem>) -> List<CartItem> {

    override fun invoke(current: List<CartItem>): List<CartItem> = when (kind) {
        // Minska antalet med ett; raden tas bort vid antal 1 eller mindre.
        0 -> {
            val next = current.toMutableList()
            val index = next.indexOfFirst { cartItem ->
                cartItem.productId == item.productId && cartItem.variantId == item.variantId
            }
            // With no matching row, indexOfFirst gives -1, getOrNull gives null, and the original
            // list is returned.
            val existing = next.getOrNull(index)
            if (existing != null) {
                // Quantity 3.0 becomes 2.0, while 1.0 or a fractional 0.5 removes the row.
                if (existing.quantity <= 1.0) {
                    next.removeAt(index)
                } else {
                    next[index] = existing.copy(quantity = existing.quantity - 1.0)
                }
                next
            } else {
                current
            }
        }

        // Öka antalet med ett.
        1 -> {
            val next = current.toMutableList()
            // Only the first row with this productId and variantId is raised.
            val index = next.indexOfFirst { cartItem ->
                cartItem.productId == item.productId && cartItem.variantId == item.variantId
            }
            val existing = next.getOrNull(index)
            if (existing != null) {
                next[index] = existing.copy(quantity = existing.quantity + 1.0)
                next
            } else {
                current
            }
        }

        // Ta bort raden.
        else -> {
            // Every matching row is removed, not just the first; with no match the result holds
            // the same rows as the input.
            current.filterNot { cartItem ->
                cartItem.productId == item.productId && cartItem.variantId == item.variantId
            }
        }
    }
}
