/*
 * Runs a category change as a coroutine body. Kind 0 restores the category, and any other kind
 * removes it only if the repository finds it unused. Only removal reports back, switching to the
 * main dispatcher so updateCategoryState gets the result on the UI thread.
 */
package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryStateUpdater(
    private val owner: CategoryFragment,
    private val category: CategoryEntity,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            owner.categoryRepository.restoreCategory(category.id)
        } else {
            val categoryId = category.id
            val success = owner.categoryRepository.removeCategoryIfUnused(categoryId)
            withContext(Dispatchers.Main) {
                updateCategoryState(owner, success)
            }
        }
    }
}

/** Tells the user whether the category was deleted or kept because products still use it. */
private fun updateCategoryState(owner: CategoryFragment, removed: Boolean) {
    val context = owner.context ?: return
    val text = if (removed) "Category deleted." else "Products still use this category, so it was kept."
    android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
}
