/*
 * Renders the product list screen and starts the coroutines that feed it and the dashboard.
 * bindState maps one ProductListUiState onto the adapter, filter chips, empty message, subtitle
 * and sort label. It hands the new list to the adapter with a commit callback that also gets the
 * state and whether the list was empty before. launchChildren and launchDashboard only start
 * coroutines and return at once, so their blocks run concurrently in the given scope.
 */
package app.stock

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import app.common.FragmentViewsBlock
import app.ui.DashboardStateBlock
import app.ui.DashboardViewBlock
import app.ui.ProductListBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ListScreenCoroutine(
    private val fragment: ProductListFragment,
    private val binder: ProductListBinder,
    private val emptyState: TextView,
    private val chipAll: MaterialButton,
    private val chipActive: MaterialButton,
    private val chipInactive: MaterialButton,
    private val chipLowStock: MaterialButton,
    private val chipOutOfStock: MaterialButton,
    private val chipSelect: MaterialButton,
    private val restockSubtitle: TextView,
    private val restockFilterBar: TextView,
    private val restockSelectAllButton: View,
    private val productsRecycler: RecyclerView,
) {
    suspend fun bindState(state: ProductListUiState) {
        val items = state.products
        fragment.productAdapter.run {
            // This is read before submitList replaces currentList, so the callback can tell a
            // first fill apart from a later update.
            val wasEmpty = currentList.isEmpty()
            selectionEnabled = state.isSelectionModeActive
            // Both flags are set before the new list is diffed, and each is followed by a
            // full-range rebind with the SELECTION_CHANGED payload. This lets rows already on
            // screen redraw their selection state even when the diff finds their items unchanged.
            // The itemCount guard skips the call on an empty adapter.
            if (itemCount > 0) notifyItemRangeChanged(0, itemCount, "SELECTION_CHANGED")
            selectedIds = state.selectedProductIds
            if (itemCount > 0) notifyItemRangeChanged(0, itemCount, "SELECTION_CHANGED")
            // The callback runs once the new list has been applied
            submitList(items, ListCommitCallback(restockSelectAllButton, items, state, wasEmpty, productsRecycler))
        }
        binder.setSelectionMode(state.isSelectionModeActive)
        // The cast expects the query value to be a non-null String. A blank query selects the
        // restock or filter message, and any other query selects the no-matching message with the
        // query filled in.
        val query = fragment.viewModel.searchQuery.value as String
        emptyState.text = if (query.isBlank()) {
            if (state.restockOnly) "No products need restocking" else when (state.activeFilter) {
                ProductStatusFilter.INACTIVE -> fragment.getString(R.string.no_inactive_products)
                ProductStatusFilter.ACTIVE -> fragment.getString(R.string.no_active_products)
                else -> fragment.getString(R.string.no_products)
            }
        } else fragment.getString(R.string.no_matching_products, query)

        emptyState.isVisible = items.isEmpty()
        // The six chips show only outside selection mode.
        chipAll.isVisible = !state.isSelectionModeActive
        chipActive.isVisible = !state.isSelectionModeActive
        chipInactive.isVisible = !state.isSelectionModeActive
        chipLowStock.isVisible = !state.isSelectionModeActive
        chipOutOfStock.isVisible = !state.isSelectionModeActive
        chipSelect.isVisible = !state.isSelectionModeActive
        chipSelect.setIconResource(if (state.restockOnly) R.drawable.ic_done_check else R.drawable.ic_filter)

        // Stock levels: above 5 is in stock, above 0.0001 up to 5 is low, up to 0.0001 is out
        val inStock = items.count { (it as ProductEntity).stockQuantity > 5.0 }
        val lowStock = items.count {
            val qty = (it as ProductEntity).stockQuantity
            qty > 0.0001 && qty <= 5.0
        }
        val outOfStock = items.count { (it as ProductEntity).stockQuantity <= 0.0001 }

        // The first matching branch wins: selection count, then restock count, then empty list,
        // then filter counts. For example, with no inactive products and quantities 8, 3 and 0,
        // the else branch gives "3 products · 1 in stock · 1 low · 1 out". Any inactive product
        // replaces that breakdown with the active/inactive split.
        restockSubtitle.text = when {
            state.isSelectionModeActive -> "${state.selectedProductIds.size} selected"
            state.restockOnly -> "${state.restockNeededCount} restock needed"
            items.isEmpty() -> "0 products"
            state.activeFilter == ProductStatusFilter.INACTIVE -> "${items.size} inactive products"
            state.activeFilter == ProductStatusFilter.ACTIVE -> "${items.size} active products"
            else -> if (state.totalInactiveCount > 0) {
                "${items.size} products (${state.totalActiveCount} active, ${state.totalInactiveCount} inactive)"
            } else if (lowStock > 0 || outOfStock > 0) buildString {
                append("${items.size} products")
                if (inStock > 0) append(" · $inStock in stock")
                if (lowStock > 0) append(" · $lowStock low")
                if (outOfStock > 0) append(" · $outOfStock out")
            } else "${items.size} products · all in stock"
        }
        // This when has no else branch, so every ProductEditOptions value needs a label here for the code
        // to compile.
        restockFilterBar.text = when (state.currentSort) {
            ProductEditOptions.NAME_ASC -> "Sort by: Name"
            ProductEditOptions.QUANTITY_ASC -> "Sort by: Quantity (Low)"
            ProductEditOptions.QUANTITY_DESC -> "Sort by: Quantity (High)"
        }
    }

    /**
     * The first block gets the same views this class was built with. All three are cancelled
     * together with scope.
     */
    suspend fun launchChildren(scope: CoroutineScope) {
        scope.launch(
            block = ProductListStateBlock(
                fragment, binder, emptyState, chipAll, chipActive, chipInactive, chipLowStock, chipOutOfStock,
                chipSelect, restockSubtitle, restockFilterBar, restockSelectAllButton, productsRecycler, 0,
            )
        )
        scope.launch(block = ProductListBlock(fragment, 1))
        scope.launch(block = ProductListBlock(fragment, 2))
    }

    suspend fun launchDashboard(
        fragment: DashboardFragment,
        scope: CoroutineScope,
        firstLabel: TextView,
        secondLabel: TextView,
        avatar: ShapeableImageView,
        thirdLabel: TextView,
        fourthLabel: TextView,
        fifthLabel: TextView,
        sixthLabel: TextView,
        rootView: View,
        sectionView: View,
        iconView: ImageView,
        accessoryView: View,
        footerView: View,
    ) {
        scope.launch(
            block = DashboardStateBlock(
                fragment, firstLabel, secondLabel, avatar, thirdLabel, fourthLabel, fifthLabel, sixthLabel,
                rootView, sectionView, iconView, accessoryView,
            )
        )
        // rootView goes to all three dashboard blocks and is the only view they share.
        scope.launch(block = DashboardViewBlock(fragment, rootView, 3))
        scope.launch(block = FragmentViewsBlock(fragment, rootView, footerView, 9))
    }
}
