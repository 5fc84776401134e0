/*
 * Category sync action that carries a category entity whose stored row should be updated.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

data class UpdateCategory(val category: CategoryEntity) : CategoryAction() {
    override fun toString(): String = "Update(category=$category)"
}
