/*
 * Computes the next cart list when a product is added, either merging into a matching line or
 * appending a new one. It reports overstock through a shared reference that the caller reads after
 * the call.
 */
package app.pos.ui

import app.model.CartItem
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlin.jvm.internal.Ref.ObjectRef

class CartLineUpdater(
    private val replaceQuantity: Boolean,
    private val quantity: Double,
    private val product: ProductEntity,
    private val stockWarning: ObjectRef<String?>,
    private val priceOverride: Double?,
    private val viewModel: PosCartViewModel,
    private val variantKey: String?,
    private val notes: String?) : Function1<List<CartItem>, List<CartItem>> {
        override fun invoke(current: List<CartItem>): List<CartItem> {
            // Works on a copy, so the input list is left unchanged.
            val items = current.toMutableList()
            // Lines match on product id and variant key, so a null key matches only lines whose
            // variantId is null.
            val existingIndex = items.indexOfFirst {
                it.productId == product.id && it.variantId == variantKey
            }
            val existing = items.getOrNull(existingIndex)
            val existingQuantity = existing?.quantity ?: 0.0
            // Example: with 2 already in the cart, adding 3 gives 5, or 3 when replacing.
            val requestedQuantity = if (replaceQuantity) quantity else existingQuantity + quantity
            // The 0.0001 tolerance ignores floating-point noise. The warning does not stop the
            // update.
            if (requestedQuantity - product.stockQuantity > 0.0001) {
                stockWarning.element = "Warning: Stock exceeded for ${product.name}."
            }
            if (existingIndex >= 0) {
                // Existing lines keep their price, and only the quantity changes.
                items[existingIndex] = items[existingIndex].copy(quantity = requestedQuantity)
            } else {
                val unitPrice = priceOverride ?: product.price
                val cartCurrencyCode = viewModel.checkoutState.value.settings.currencyCode
                    .takeIf { it.isNotBlank() }
                    ?: CurrencyFormatter.defaultCurrency.takeIf { it.isNotBlank() }

                // The stored minor-unit price is used only when it is positive, no override is
                // given and the currency has two decimals. Otherwise the price is converted, so
                // 9.99 USD becomes 999.
                val paisePriceFromEntity =
                    product.pricePaise
                        ?.takeIf { it > 0 && priceOverride == null }
                        ?.takeIf { app.pos.ui.CurrencyMath.getCurrencyFactor(cartCurrencyCode) == 100.0 }
                val unitPricePaise =
                    paisePriceFromEntity ?: app.pos.ui.CurrencyMath.toMinorUnits(unitPrice, cartCurrencyCode)

                // For a new line, requestedQuantity equals quantity, since no earlier quantity
                // existed.
                items += CartItem(
                    productId = product.id,
                    productName = product.name,
                    unitPrice = unitPrice,
                    unitPricePaise = unitPricePaise,
                    quantity = quantity,
                    measurementUnit = product.measurementUnit,
                    variantId = variantKey,
                    variantName = notes,
                    imagePath = product.imagePath,
                    stockQuantity = product.stockQuantity,
                    currencyCode = cartCurrencyCode
                )
            }
            return items
        }
}
