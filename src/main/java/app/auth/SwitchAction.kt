/*
 * A deferred action run on a click or once an activity is ready; kind picks the body. Kind 2: the
 * dashboard's explore-mode banner ("Create Store"), which leaves the sample store for the
 * registration of a real one. Other kinds belong to their screens (kind 8: the product list's
 * pending product action).
 */
package app.auth

import androidx.core.os.bundleOf
import app.navigation.NavigationHelper
import app.stock.AddNewProductWithBarcode
import app.stock.EditGlobalProduct
import app.stock.EditProduct
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import androidx.fragment.app.Fragment
import com.oblelin.pos.R

class SwitchAction(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> (target as DashboardFragment).navigateWhenStarted(R.id.registerFragment, null)
            // The product list opens the edit form for the action: a store product by id, a
            // global catalogue product or a scanned barcode as prefilled arguments.
            8 -> {
                val args = when (val action = payload) {
                    is EditProduct -> bundleOf("product_id" to action.productId)
                    is EditGlobalProduct -> bundleOf(
                        "prefill_barcode" to action.barcode, "prefill_name" to action.name, "prefill_price" to action.price,
                        "prefill_category" to action.category, "prefill_brand" to action.brand, "isFromGlobalCatalogue" to true,
                    )
                    is AddNewProductWithBarcode -> bundleOf("prefill_barcode" to action.barcode)
                    else -> return
                }
                NavigationHelper.findNavController(target as Fragment).navigate(R.id.productEditFragment, args)
            }
            else -> Unit
        }
    }
}
