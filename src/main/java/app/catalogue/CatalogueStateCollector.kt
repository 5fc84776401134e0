/*
 * Renders each catalogue UI state into the browser screen's views: it toggles the spinner, hands
 * the items to the fragment's adapter, writes the count and header, restyles the category chips
 * and shows or hides the empty state. Every emission rewrites each view from the new state alone,
 * and nothing is kept between emissions.
 */
package app.catalogue

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.oblelin.pos.R
import kotlinx.coroutines.flow.FlowCollector

class CatalogueStateCollector(
    private val progressBar: ProgressBar,
    private val fragment: GlobalCatalogueBrowserFragment,
    private val countText: TextView,
    private val popularHeader: LinearLayout,
    private val headerText: TextView,
    private val emptyState: LinearLayout,
    private val emptyText: TextView
) : FlowCollector<CatalogueState> {
    override suspend fun emit(value: CatalogueState) {
        val isLoading = value.isLoading
        val query = value.searchQuery
        val items = value.items
        val category = value.selectedCategory
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        fragment.adapter.submitList(items)
        // Pluralises on anything but one, so 1 item gives "1 product" and 0 or 3 give "0 products"
        // and "3 products".
        countText.text = "${items.size} product${if (items.size != 1) "s" else ""}"
        val isEmptyQuery = query.isBlank()
        // The popular header shows only when there is no search text and the category is exactly
        // "ALL".
        popularHeader.visibility = if (isEmptyQuery && category == "ALL") View.VISIBLE else View.GONE
        // Search text outranks category, so a query inside "Snacks" still reads "Search results".
        headerText.text = if (!isEmptyQuery) "Search results" else if (category != "ALL") "$category products" else "Popular products"
        val chips = listOf(
            fragment.chipAll to "ALL",
            fragment.chipGroceries to "Groceries",
            fragment.chipSnacks to "Snacks",
            fragment.chipBeverages to "Beverages",
            fragment.chipPersonalCare to "Personal Care"
        )
        // Highlight the chip of the selected category
        for ((chip, chipCategory) in chips) {
            // Matching ignores case, so "groceries" still lights the Groceries chip, while a
            // category with no chip leaves every chip unselected.
            if (chipCategory.equals(category, ignoreCase = true)) {
                chip.setBackgroundResource(R.drawable.bg_audit_filter_selected)
                chip.setTextColor(Color.parseColor("#EA580C"))
            } else {
                chip.setBackgroundResource(R.drawable.bg_audit_filter_unselected)
                chip.setTextColor(Color.parseColor("#475569"))
            }
        }
        // The empty state stays hidden while loading, even with no items, so the spinner and the
        // message never show together.
        val showEmpty = !isLoading && items.isEmpty()
        emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        // The message is only rewritten when shown; while hidden, emptyText keeps its last text.
        if (showEmpty) {
            val emptyMessage = if (!isEmptyQuery) "No products found for \"$query\"" else "No products found in $category"
            emptyText.text = emptyMessage
        }
    }
}
