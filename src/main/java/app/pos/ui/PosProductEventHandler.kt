/*
 * Routes product, cart and category events from the point-of-sale screen to the fragment and its
 * ViewModel. Kind picks the handler and the expected type of arg, and a wrong type throws
 * ClassCastException at the cast. Items whose measurementUnit is "KG" go to the weight quantity
 * sheet instead of being counted. Longer work runs as PosSuspendTask, usually in the ViewModel
 * scope and once in the fragment's view lifecycle scope.
 */
package app.pos.ui

import android.os.SystemClock
import app.data.dao.CartTextAction
import app.model.CartItem
import app.orders.PendingOrder
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class PosProductEventHandler(
    private val fragment: PosFragment,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val it = arg as CartItem
                val currentState = fragment.viewModel.checkoutState.value
                // The sheet needs the ProductEntity, found by id in the current checkout state. If
                // the product is no longer listed, the tap does nothing.
                val product = currentState.products.find { it2 -> it2.id == it.productId }
                if (product != null) {
                    fragment.showQuantitySheet(product, it.quantity)
                }
            }
            1 -> {
                val it = arg as CartItem
                fragment.viewModel.mutateCart(CartItemUpdater(it, 2))
            }
            2 -> {
                val product = arg as ProductEntity
                // The product is routed by unit here only when handleVariants returns false. Kinds
                // 2 and 3 behave the same.
                if (!fragment.openVariantSelector(product)) {
                    if (product.measurementUnit == "KG") {
                        fragment.showQuantitySheet(product, null)
                    } else {
                        fragment.viewModel.addProduct(product)
                    }
                }
            }
            3 -> {
                val product2 = arg as ProductEntity
                if (!fragment.openVariantSelector(product2)) {
                    if (product2.measurementUnit == "KG") {
                        fragment.showQuantitySheet(product2, null)
                    } else {
                        fragment.viewModel.addProduct(product2)
                    }
                }
            }
            4 -> {
                // The cast only checks the argument's type, and the sheet opens the same way for
                // every category item.
                arg as CategoryItemUiModel
                CategoryFragment().show(fragment.getChildFragmentManager(), "CategoryManagementBottomSheet")
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val list = arg as List<String>
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch { viewModel.categoryRepository.reorderCategories(list) }
            }
            6 -> {
                val product3 = arg as ProductEntity
                fragment.onProductTapped(product3)
            }
            7 -> {
                val pendingOrder = arg as PendingOrder
                val viewModel2 = fragment.viewModel
                val sale = pendingOrder.sale
                viewModel2.viewModelScope.launch(block = SaleLookupCoroutine(viewModel2, sale.id, 0))
            }
            8 -> {
                val tableName = arg as String
                // Both flows hold the table's values before finalizeSale is called, so anything it
                // reads from them during finalization gets the table name and DINE_IN.
                fragment.viewModel.customerNameFlow.value = tableName
                fragment.viewModel.orderTypeFlow.value = "DINE_IN"
                fragment.viewModel.finalizeSale()
            }
            9 -> {
                val product4 = arg as ProductEntity
                val now = SystemClock.elapsedRealtime()
                // taps closer than 250 ms to the previous one are ignored
                if (now - fragment.lastTapTime >= 250) {
                    // lastTapTime is shared with kind 11 and the default case, so one debounce
                    // covers all three. After a tap accepted at 1000 ms, a tap at 1200 ms is
                    // dropped without moving lastTapTime, and one at 1260 ms passes.
                    fragment.lastTapTime = now
                    if (product4.measurementUnit == "KG") {
                        val viewModel4 = fragment.viewModel
                        val currentState2 = viewModel4.checkoutState.value
                        // A weight product reopens in the sheet, prefilled with its cart quantity,
                        // only when it is already in the cart. Otherwise the tap has no effect.
                        val cartItem = currentState2.cartItems.find { it4 -> it4.productId == product4.id }
                        if (cartItem != null) {
                            fragment.showQuantitySheet(product4, cartItem.quantity)
                        }
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        fragment.viewModel.mutateCart(CartTextAction(product4.id, 27) as (List<CartItem>) -> List<CartItem>)
                    }
                }
            }
            10 -> {
                val product5 = arg as ProductEntity
                fragment.onProductTapped(product5)
            }
            11 -> {
                val it5 = arg as CartItem
                val now2 = SystemClock.elapsedRealtime()
                if (now2 - fragment.lastTapTime >= 250) {
                    fragment.lastTapTime = now2
                    if (it5.measurementUnit == "KG") {
                        val viewModel5 = fragment.viewModel
                        val currentState3 = viewModel5.checkoutState.value
                        // If the product entity is gone, the item is changed through
                        // CartItemUpdater with 2, as kind 1 does.
                        val product6 = currentState3.products.find { it6 -> it6.id == it5.productId }
                        if (product6 != null) {
                            fragment.showQuantitySheet(product6, it5.quantity)
                        } else {
                            val viewModel6 = fragment.viewModel
                            viewModel6.mutateCart(CartItemUpdater(it5, 2))
                        }
                    } else {
                        fragment.viewModel.mutateCart(CartItemUpdater(it5, 0))
                    }
                }
            }
            else -> {
                val it7 = arg as CartItem
                val now3 = SystemClock.elapsedRealtime()
                if (now3 - fragment.lastTapTime >= 250) {
                    fragment.lastTapTime = now3
                    if (it7.measurementUnit == "KG") {
                        val viewModel7 = fragment.viewModel
                        val currentState4 = viewModel7.checkoutState.value
                        val product7 = currentState4.products.find { it8 -> it8.id == it7.productId }
                        if (product7 != null) {
                            fragment.showQuantitySheet(product7, it7.quantity)
                        } else {
                            // With no product entity for the sheet, the item goes to
                            // PosSuspendTask in the view lifecycle scope, which is cancelled if
                            // the fragment's view is destroyed first.
                            fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.viewModel.productRepository.getProduct(it7.productId)?.let { fragment.showQuantitySheet(it, it7.quantity) } }
                        }
                    } else {
                        val viewModel8 = fragment.viewModel
                        val productId = it7.productId
                        // Ids starting with "custom_" are never looked up in the product list.
                        // They are changed through CartItemUpdater with 1.
                        if (productId.startsWith("custom_")) {
                            viewModel8.mutateCart(CartItemUpdater(it7, 1))
                        } else {
                            val currentState5 = viewModel8.checkoutState.value
                            val product8 = currentState5.products.find { it9 -> it9.id == productId }
                            if (product8 != null) {
                                // Adds one unit and keeps the item's variant. The unit price is
                                // passed only for variant items, so a plain product gets null
                                // there.
                                viewModel8.addItem(product8, 1.0, true, it7.variantId, it7.variantName, if (it7.variantId != null) it7.unitPrice else null)
                            } else {
                                // When the product is absent from the current state, the cart item
                                // itself goes to PosSuspendTask on the ViewModel scope.
                                viewModel8.viewModelScope.launch { viewModel8.productRepository.getProduct(productId)?.let { viewModel8.addItem(it, 1.0, true, it7.variantId, it7.variantName, if (it7.variantId != null) it7.unitPrice else null) } }
                            }
                        }
                    }
                }
            }
        }
    }
}
