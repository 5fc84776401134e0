/*
 * Result for category operations, with only Success carrying the category; the other outcomes
 * (no shop, unknown id, blank name, duplicate name) are the SyncState* singletons.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

abstract class CategoryResult {
    data class Success(val category: CategoryEntity) : CategoryResult()
}

/** The success case under the name the category editor reads it by. */
typealias CategorySuccess = CategoryResult.Success
