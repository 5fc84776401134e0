/*
 * Handles category-list callbacks, with kind choosing the action: start dragging a row, open the
 * edit sheet for a category, or run EditCategoryTask off the main thread. The value must be a
 * BaseViewHolder for kind 0 and a CategoryEntity otherwise, or the cast throws.
 */
package app.pos.ui

import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView

class CategoryActionHandler(
    private val fragment: CategoryFragment,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val holder = value as RecyclerView.ViewHolder
                fragment.itemTouchHelper?.startDrag(holder)
            }
            1 -> {
                val category = value as CategoryEntity
                fragment.showEditSheet(category)
            }
            else -> {
                val category = value as CategoryEntity
                // The context is taken on the calling thread before launching; requireContext
                // throws if the fragment is detached. The IO job is cancelled with the fragment's
                // lifecycle.
                val appContext = fragment.requireContext()
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    CategoryDeleteContinuation(fragment, category, appContext).deleteCategory()
                }
            }
        }
    }
}
