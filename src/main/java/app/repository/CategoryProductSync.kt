/*
 * Applies an edit to a category. It renames the category on the shop's products only when the
 * exact name changed, then upserts the edited entity. It queues a delete of the old name only when
 * the normalized names differ.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

class CategoryProductSync(
    private val category: CategoryEntity,
    private val name: String,
    private val owner: CategoryRepository,
    private val shopId: String,
    private val timestamp: Long,
    private val updated: CategoryEntity,
) {
    suspend operator fun invoke() {
        // This is an exact comparison, so a change to casing or spacing alone still rewrites the
        // product rows.
        if (category.name != name) {
            owner.productDao.updateCategoryName(
                shopId = shopId,
                oldName = category.name,
                newName = name,
                updatedAt = timestamp,
            )
        }
        owner.categoryDao.upsert(updated)
        // A rename that normalizes to the same value keeps the old name without queueing a delete.
        if (BatchExecutorUtil.normalize(name) != BatchExecutorUtil.normalize(category.name)) {
            owner.enqueueCategoryDelete(shopId, category.name)
        }
    }
}
