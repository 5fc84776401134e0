/*
 * Shows product suggestions in a dropdown. It serves rows from filteredProducts rather than
 * ArrayAdapter's own storage, and delegates narrowing to SuggestionFilter.
 */
package purchase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import app.stock.SuggestionFilter
import com.oblelin.datafleepos.data.local.entity.ProductEntity

class ProductSuggestionAdapter(
    context: Context,
    resource: Int,
) : ArrayAdapter<ProductEntity>(context, resource) {

    /**
     * Both lists are lateinit, so they must be assigned before the list asks for a count or a
     * view. Otherwise the access throws UninitializedPropertyAccessException.
     */
    lateinit var allProducts: List<ProductEntity>
    lateinit var filteredProducts: List<ProductEntity>

    /** Shows [products] as the full, unfiltered suggestion list. */
    fun setProducts(products: List<ProductEntity>) {
        allProducts = products
        filteredProducts = products
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return filteredProducts.size
    }

    override fun getItem(position: Int): ProductEntity? {
        return filteredProducts.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is the hash of the product's id. A position outside the list gives -1.
        return filteredProducts.getOrNull(position)?.id?.hashCode()?.toLong() ?: -1L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The platform one-line dropdown layout has a TextView as its root, which the cast on the
        // next line relies on.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        val textView = view as TextView
        val product = filteredProducts.getOrNull(position)
        
        textView.text = product?.let {
            val line1 = it.name
            // The first non-blank of barcode, sku and unit is used. For example, a blank barcode
            // with sku "A12" gives "Milk · A12", and all three blank gives just "Milk".
            val extra = it.barcode.takeIf { !it.isBlank() }
                ?: it.sku.takeIf { !it.isBlank() }
                ?: it.measurementUnit.takeIf { !it.isBlank() }
            line1 + if (extra != null) " · $extra" else ""
        } ?: ""
        return view
    }

    override fun getFilter(): Filter {
        return SuggestionFilter(this, 1)
    }
}
