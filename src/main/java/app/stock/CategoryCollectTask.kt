/*
 * Keeps the product form's category dropdown filled (kind 1): collects the edit view model's
 * category names and refills the adapter with them, followed by the entry that opens category
 * management.
 */
package app.stock

import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class CategoryCollectTask(
    private val fragment: ProductEditFragment,
    private val adapter: FilterableArrayAdapter,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.uiState.collect { names ->
            val items = names + "+ Manage Categories..."
            adapter.allItems.clear()
            adapter.allItems.addAll(items)
            adapter.clear()
            adapter.addAll(items)
            adapter.notifyDataSetChanged()
        }
    }
}
