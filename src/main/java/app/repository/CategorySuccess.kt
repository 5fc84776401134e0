/*
 * Sealed result for category operations, with only Success carrying the category.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

sealed class CategoryResult {
    data class Success(val category: CategoryEntity) : CategoryResult()
}
