/*
 * Filters dropdown suggestions for two adapters chosen by mode: mode 0 works on a plain string
 * list and any other mode on a product list. performFiltering builds results from the adapter's
 * full list, and publishResults writes them back into the adapter. The adapter must be the type
 * its mode expects, or the casts fail.
 */
package app.stock

import android.widget.ArrayAdapter
import android.widget.Filter
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import purchase.ProductSuggestionAdapter

class SuggestionFilter(private val adapter: ArrayAdapter<*>, private val mode: Int) : Filter() {
    override fun convertResultToString(resultValue: Any?): CharSequence {
        when (mode) {
            1 -> {
                val p = resultValue as? ProductEntity
                // The text put into the field for a picked product is its name; a non-product
                // result yields empty text rather than failing.
                return p?.name.orEmpty()
            }
            else -> {
                return super.convertResultToString(resultValue)
            }
        }
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        when (mode) {
            0 -> {
                val list = (adapter as FilterableArrayAdapter).allItems
                return FilterResults().apply {
                    if (constraint.isNullOrBlank()) {
                        values = list; count = list.size
                    } else {
                        val str = constraint.toString().lowercase().trim()
                        // Matching is a case-insensitive substring test on the trimmed query, and
                        // the manage-categories entry passes every query so it is always offered.
                        val result = list.filter { it.lowercase().contains(str) || it == "+ Manage Categories..." }
                        values = result; count = result.size
                    }
                }
            }
            else -> {
                val query = constraint?.toString().orEmpty()
                val allItems = (adapter as ProductSuggestionAdapter).allProducts
                val filtered = allItems.filter { item ->
                    val q = query.trim()
                    // A blank query keeps every product; otherwise the name, barcode or SKU must
                    // contain it, ignoring case.
                    q.isEmpty() ||
                        item.name.contains(q, ignoreCase = true) ||
                        item.barcode.contains(q, ignoreCase = true) ||
                        item.sku.contains(q, ignoreCase = true)
                }
                return FilterResults().apply {
                    values = filtered
                    count = filtered.size
                }
            }
        }
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        when (mode) {
            0 -> {
                val holderRef = adapter as FilterableArrayAdapter
                // Visible items are cleared before the filtered list is added, so results never
                // pile up across queries.
                holderRef.clear()
                if (results?.values != null) {
                    holderRef.addAll(results.values as List<String>)
                }
                holderRef.notifyDataSetChanged()
            }
            else -> {
                val mainAdapter = adapter as ProductSuggestionAdapter
                mainAdapter.filteredProducts = results?.values as? List<ProductEntity> ?: emptyList()
                if (mainAdapter.filteredProducts.isNotEmpty()) {
                    mainAdapter.notifyDataSetChanged()
                } else {
                    // An empty result invalidates the adapter instead of reporting a data change.
                    mainAdapter.notifyDataSetInvalidated()
                }
            }
        }
    }
}
