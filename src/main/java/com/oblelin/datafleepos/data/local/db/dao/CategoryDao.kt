/*
 * Data access for the categories table of a shop.
 * Members are those its implementation (CategoryDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

interface CategoryDao {
    suspend fun upsertCategories(rows: List<CategoryEntity>)
    suspend fun replaceCategory(category: CategoryEntity)
    /** Inserts unless the id exists; the new row id, or -1 when nothing was inserted. */
    suspend fun insertCategory(category: CategoryEntity): Long
    suspend fun updateCategory(shopId: String, id: String, name: String, updatedAt: String)
    suspend fun updateCategorySortOrder(shopId: String, id: String, sortOrder: Int, updatedAt: Long)
    suspend fun updateCategorySyncStatus(shopId: String, id: String, updatedAt: Long)
    suspend fun deleteCategory(shopId: String, id: String)
    suspend fun deleteCategoriesForShop(shopId: String)
    suspend fun getCategoryNames(shopId: String): List<String>
    suspend fun getCategoryById(shopId: String, id: String): CategoryEntity?
    suspend fun getCategoriesForShop(shopId: String): List<CategoryEntity>
    suspend fun getCategoryByName(shopId: String, name: String): CategoryEntity?
    suspend fun categoryExists(shopId: String, id: String): Int
    /** Number of the shop's products filed under the category name. */
    suspend fun countProductsInCategory(shopId: String, categoryName: String): Int
    suspend fun getCategoryByShopId(shopId: String): List<CategoryEntity>
    /** Writes the rows and marks the listed categories synced at updatedAt, as one transaction. */
    suspend fun syncCategories(shopId: String, ids: List<String>, list: ArrayList<CategoryEntity>, updatedAt: Long) {
        upsertCategories(list)
        for (id in ids) updateCategorySyncStatus(shopId, id, updatedAt)
    }
    fun observeCategories(shopId: String): Flow<List<String>>
    fun observeSortedCategories(shopId: String): Flow<List<CategoryEntity>>
    fun observeCategoryIds(shopId: String): Flow<List<CategoryEntity>>
}
