/*
 * Function object run when a master product is tapped in the global catalogue browser. In mode 0
 * it navigates to the product edit screen with the product's fields as arguments. Any other mode
 * opens AddGlobalProductBottomSheet, passing ProductActionHandler(fragment, product, 1) as its
 * callback.
 */
package app.catalogue

import android.os.Bundle
import app.currency.CurrencyFormatter
import app.navigation.NavigationHelper
import app.pos.ui.ProductActionHandler
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.oblelin.pos.R

class GlobalCatalogueProductClickHandler(
    val fragment: GlobalCatalogueBrowserFragment,
    val mode: Int
) : (MasterProductEntity) -> Unit {
    override fun invoke(product: MasterProductEntity) {
        when (mode) {
            0 -> {
                // The barcode is stored under both prefill_barcode and barcode. Null product
                // fields are put as null strings. The price string is empty when the MRP is zero
                // or less.
                val bundle = Bundle().apply {
                    putString("prefill_barcode", product.barcode)
                    putString("barcode", product.barcode)
                    putString("prefill_barcode", product.barcode)
                    putString("prefill_name", product.name)
                    putString("prefill_price", if (product.mrp > 0) CurrencyFormatter.formatNumber2(product.mrp, "", "") else "")
                    putString("prefill_category", product.category)
                    putString("prefill_brand", product.brand)
                    putString("prefill_unit", product.measurementUnit)
                    putString("prefill_image_url", product.imageUrl)
                    // Lets the edit screen know the arguments came from the global catalogue.
                    putBoolean("isFromGlobalCatalogue", true)
                }
                // Navigation uses the fragment's NavController with no navigation options.
                NavigationHelper.findNavController(fragment).navigate(R.id.productEditFragment, bundle, null)
            }
            else -> {
                val sheet = AddGlobalProductBottomSheet(
                    product = product,
                    onProductAdded = ProductActionHandler(fragment, product, 1)
                )
                // Shown through the parent fragment manager under a fixed tag.
                sheet.show(fragment.parentFragmentManager, "AddGlobalProductBottomSheet")
            }
        }
    }
}
