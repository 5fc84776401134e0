/*
 * Snapshot of the product list screen: the products, plus the selection, sort, filter, restock and
 * active/inactive totals used for rendering.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

data class ProductListUiState(
    val products: List<ProductEntity>,
    val selectedProductIds: Set<String>,
    val restockNeededCount: Int,
    val showRestockOnly: Boolean,
    val currentSort: ProductEditOptions,
    val isSelectionModeActive: Boolean,
    val activeFilter: ProductStatusFilter,
    val totalActiveCount: Int,
    val totalInactiveCount: Int
) {
    /** The restock-only toggle, as the list screen reads it. */
    val restockOnly get() = showRestockOnly
}
