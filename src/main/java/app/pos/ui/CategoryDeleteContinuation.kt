/*
 * Counts the category's products on the calling dispatcher, then shows one of two confirmation
 * dialogs on the main thread. A deactivation prompt appears when products still use the category,
 * and a permanent-delete prompt appears when none do. CategoryDialogListener receives mode 0 or 1
 * to tell the two apart.
 */
package app.pos.ui

import android.content.Context
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryDeleteContinuation(
    private val fragment: CategoryFragment,
    private val category: CategoryEntity,
    private val context: Context
) {
    /**
     * Must run in a coroutine. The repository count finishes before any UI work, and only the
     * dialog step switches to Dispatchers.Main.
     */
    suspend fun deleteCategory() {
        val productCount = fragment.categoryRepository.countProducts(category.id)
        withContext(Dispatchers.Main) {
            showDeleteDialog(productCount)
        }
    }

    private fun showDeleteDialog(productCount: Int) {
        // The fragment may be detached while the count loads, so the dialog is skipped once it is
        // no longer added.
        if (!fragment.isAdded) return

        if (productCount > 0) {
            // A count of 1 passes "product" to the message, and any other count, such as 3, passes
            // "products".
            val countStr = if (productCount == 1) "product" else "products"
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.category_deactivate_title)
                .setMessage(fragment.getString(R.string.category_deactivate_message, productCount, countStr))
                .setPositiveButton(R.string.category_deactivate_action, CategoryDialogListener(fragment, category, 0))
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            MaterialAlertDialogBuilder(context)
                .setTitle("Delete Category")
                .setMessage("Are you sure you want to permanently delete '" + category.name + "'? This cannot be undone.")
                .setPositiveButton("Delete", CategoryDialogListener(fragment, category, 1))
                .setNegativeButton("Cancel", null)
                .show()
        }
    }
}
