/*
 * Handles an action chosen on a product list row. The actionType fixed at construction decides
 * what happens to the tapped product. It is handed to ProductListItemAction, has its active status
 * toggled or is passed to CoroutineTasks inside the view model's scope, or opens a quick stock
 * inward sheet. The fragment supplies both the view model and the fragment managers used.
 */
package app.stock

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlinx.coroutines.launch

internal class ProductActionCallback(
    private val fragment: ProductListFragment,
    private val actionType: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The argument must be a ProductEntity; null or any other type makes this cast throw.
        val product = p1 as ProductEntity

        when (actionType) {
            0 -> {
                fragment.runWithVerification(ProductListItemAction(fragment, product, 0)::invoke)
            }
            1 -> {
                fragment.runWithVerification(ProductListItemAction(fragment, product, 1)::invoke)
            }
            2 -> {
                // Flips the current flag, so an active product is sent with false and an inactive
                // one with true.
                val nextStatus = !product.isActive
                fragment.viewModel.viewModelScope.launch {
                    fragment.viewModel.productRepository.setProductActive(product.id, nextStatus)
                }
            }
            3 -> {
                fragment.viewModel.printLabel(product)
            }
            else -> {
                // Any actionType outside 0 to 3 lands here, and only the product id travels in the
                // arguments bundle.
                val bundle = bundleOf(
                    "arg_product_id" to product.id
                )
                val bottomSheet = QuickStockInwardFragment().apply {
                    arguments = bundle
                }
                bottomSheet.show(
                    fragment.childFragmentManager,
                    "QuickStockInwardBottomSheet"
                )
            }
        }
    }
}
