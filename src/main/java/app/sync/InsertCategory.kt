/*
 * Category sync action that carries a category entity to insert.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

data class InsertCategory(val category: CategoryEntity) : CategoryAction() {
    override fun toString(): String = "Insert(category=$category)"
}
