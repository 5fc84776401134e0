/*
 * Builds list screen state from the full product list and the filter choices. It counts first,
 * then filters by active status, optionally keeps restock items only, and sorts.
 */
package app.stock

import app.license.SortComparator
import app.repository.SortComparator2
import com.oblelin.datafleepos.data.local.entity.ProductEntity

class ProductListFilter {
    operator fun invoke(products: List<ProductEntity>, selectedIds: Set<String>, lowStockOnly: Boolean, filter: ProductFilterCriteria): ProductListUiState {
        // Low stock means active with stock at most 5.0. It is counted over the unfiltered list,
        // so this count does not change as filters change.
        val lowStockCount = products.count { it.isActive && it.stockQuantity <= 5.0 }
        val visibleProducts = when (filter.activeFilter) {
            ProductStatusFilter.ALL -> products
            ProductStatusFilter.ACTIVE -> products.filter { it.isActive }
            ProductStatusFilter.INACTIVE -> products.filter { !it.isActive }
        }.let { list -> if (filter.showRestockOnly) list.filter { it.isActive && it.stockQuantity <= 5.0 } else list }.sortedWith(
            when (filter.sortMode.ordinal) {
                0 -> SortComparator2(SortComparator(12), 7)
                1 -> SortComparator2(SortComparator(13), 8)
                2 -> SortComparator2(SortComparator(14), 9)
                else -> throw NoWhenBranchMatchedException()
            }
        )
        // activeCount and inactiveCount are also taken from the unfiltered list rather than from
        // visibleProducts.
        return ProductListUiState(products = visibleProducts, selectedProductIds = selectedIds, restockNeededCount = lowStockCount, showRestockOnly = filter.showRestockOnly, currentSort = filter.sortMode, isSelectionModeActive = lowStockOnly, activeFilter = filter.activeFilter, totalActiveCount = products.count { it.isActive }, totalInactiveCount = products.count { !it.isActive })
    }
}
