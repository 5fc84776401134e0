/*
 * Dispatches taps on the product list screen's controls by actionId. It navigates to support,
 * hands a ProductListActions code to the fragment once its activity is ready, starts a scan
 * coroutine, or clears filters.
 */
package app.stock

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

class ProductListClickListener(
    private val fragment: ProductListFragment,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionId) {
            0 -> {
                val currentDestinationId = fragment.findNavController().currentDestination?.id
                // A repeated tap is harmless, because after the first navigation the current
                // destination is no longer the product list.
                if (currentDestinationId == R.id.productListFragment) {
                    fragment.findNavController().navigate(R.id.supportFragment)
                }
            }
            1 -> {
                // actionId and the ProductListActions code differ: 1 maps to 2, 2 to 1, 3 to 3 and
                // any unlisted id to 0.
                fragment.runWithVerification(ProductListActions(fragment, 2)::invoke)
            }
            2 -> {
                fragment.runWithVerification(ProductListActions(fragment, 1)::invoke)
            }
            3 -> {
                fragment.runWithVerification(ProductListActions(fragment, 3)::invoke)
            }
            4 -> {
                // Launched in the view's lifecycle scope, so the coroutine is cancelled when the
                // fragment's view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = { ProductListScanLambda(fragment).invokeScan() }
                )
            }
            5 -> {
                fragment.viewModel.clearFilters()
            }
            else -> {
                fragment.runWithVerification(ProductListActions(fragment, 0)::invoke)
            }
        }
    }
}
