/*
 * The text and cart steps of the selling screen that the recovered build had merged into
 * ShopDataQuery, with the same kinds: 26 compares a payment mode ignoring case, 27 takes one unit
 * of a product off the cart, 28 formats an amount after a prefix, any other kind fills in a
 * blank name. argument is the fixed operand of each step.
 */
package app.data.dao

import app.menu.PaymentUtils
import app.model.CartItem
import app.text.StringUtils

class CartTextAction(
    @JvmField
    val argument: String,
    @JvmField
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(input: Any?): Any? {
        when (kind) {
            26 -> {
                // The cast targets non-null String, so a null input throws here instead of
                // comparing.
                val text = input as String
                // Compares ignoring case and returns a Boolean. With argument "Cash", the inputs
                // "CASH" and "cash" give true, and "Cash " gives false because whitespace is not
                // trimmed.
                return text.equals(argument, ignoreCase = true)
            }
            27 -> {
                // The cast only checks that input is a List, because element types are erased. A
                // list holding other types fails later, when consumeOneUnit reads an element as
                // CartItem.
                @Suppress("UNCHECKED_CAST")
                return consumeOneUnit(input as List<CartItem>)
            }
            28 -> {
                // The Double goes to formatCurrencyAmount unchanged. The formatted text is then
                // appended to argument.
                val formatted = PaymentUtils.formatCurrencyAmount(input as Double)
                return argument + formatted
            }
            else -> {
                // Fallback for every selector not listed above. The input must be a String.
                var text = input as String
                // When StringUtils.isBlank reports true, the input is kept only if it is at least
                // as long as argument; otherwise argument replaces it. With argument "Guest" (5
                // characters), the input "" becomes "Guest". An input of six spaces that isBlank
                // reports as blank is returned unchanged, because 6 is not less than 5. Input that
                // isBlank does not report is appended to argument.
                if (StringUtils.isBlank(text)) {
                    if (text.length < argument.length) {
                        text = argument
                    }
                } else {
                    text = argument + text
                }
                return text
            }
        }
    }

    // Removes one unit of the matching product without a variant from the cart.
    private fun consumeOneUnit(current: List<CartItem>): MutableList<CartItem> {
        // toMutableList copies the input, so the caller's list is never modified. A new list is
        // returned even when nothing matches.
        val items = current.toMutableList()
        // Only the first item with this productId and a null variantId is considered. Items of the
        // same product that carry a variant are skipped. An empty list or no match returns the
        // copy unchanged.
        val index = items.indexOfFirst { it.productId == argument && it.variantId == null }
        if (index != -1) {
            val item = items[index]
            // Quantities above 1.0 drop by exactly 1.0, so 3.0 becomes 2.0 and 1.5 becomes 0.5. A
            // quantity of 1.0 or less, such as 1.0 or 0.5, removes the item entirely.
            if (item.quantity > 1.0) {
                // copy keeps every other field of the item and puts it back at the same index, so
                // the cart order is preserved.
                items[index] = item.copy(quantity = item.quantity - 1.0)
                return items
            }
            // Removing the item shifts every later item one position to the left.
            items.removeAt(index)
        }
        return items
    }
}
