/*
 * Routes a three-argument callback to one of two actions, chosen by caseIndex. For a
 * VariantSelectorSheet it adds the chosen variant to the cart view model and dismisses the sheet.
 * For any other index it launches an add-to-store coroutine on the
 * GlobalCatalogueBrowserFragment's view model. The receiver and argument are fixed at
 * construction, and the three call arguments carry the per-event values; each is cast to the type
 * its case expects, so a mismatched pairing throws ClassCastException.
 */
package app.pos.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.catalogue.AddProductToStoreAction
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import kotlinx.coroutines.launch

class ProductActionHandler(
    val receiver: Fragment,
    val argument: Any,
    val caseIndex: Int,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (caseIndex) {
            // Case 0: argument is the product id, and p1, p2 and p3 are the variant id, variant
            // name and price.
            0 -> (receiver as VariantSelectorSheet)
                .let { sheet ->
                    val productId = argument as String
                    val vId = p1 as String
                    val vName = p2 as String
                    val price = p3 as Double
                    val viewModel = sheet.viewModel
                    val checkoutState = viewModel.checkoutState
                    // Look the product up in the loaded lists before fetching it
                    val product =
                        checkoutState.value.products.find { it.id == productId }
                            ?: checkoutState.value.recentProducts.find { it.id == productId }
                            ?: checkoutState.value.topProducts.find { it.id == productId }
                    if (product != null) {
                        viewModel.addVariant(product, vId, vName, price)
                    } else {
                        // When no loaded list holds the product, PosTaskCoroutine gets the same id
                        // and variant values and runs on viewModelScope, so it is cancelled when
                        // the view model is cleared.
                        viewModel.viewModelScope.launch {
                            viewModel.productRepository.getProduct(productId)?.let { viewModel.addVariant(it, vId, vName, price) }
                        }
                    }
                    // The sheet is dismissed in both branches, without waiting for a launched
                    // coroutine.
                    sheet.dismiss()
                }

            else -> (receiver as GlobalCatalogueBrowserFragment).let { fragment ->
                val masterProduct = argument as MasterProductEntity
                // Other cases: p1 is the markup percent, p2 the selling price and p3 the MRP.
                val markupPercent = p1 as Double
                val sellingPrice = p2 as Double
                val mrp = (p3 as Double?) ?: 0.0
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(
                    block = AddProductToStoreAction(
                        masterProduct,
                        viewModel,
                        markupPercent,
                        mrp,
                        sellingPrice,
                    ),
                )
            }
        }
        // Every case returns Unit.
        return Unit
    }
}
