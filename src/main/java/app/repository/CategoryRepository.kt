/*
 * Keeps a shop's product categories in the local Room database and schedules a sync after every
 * change the user makes. Every public method first resolves the shop from the license preferences
 * and returns a neutral value when there is none. Categories link to products by name, not by id.
 * Because of that, counting, renaming and image changes go through the product name as well, and
 * creating, updating and seeding all check for existing names. Edits that touch more than one
 * table run inside a database transaction, and the sync request is only made after it commits.
 */
package app.repository

import android.util.Log
import androidx.room.withTransaction
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import app.sync.SyncScheduler
import app.sync.SyncKeys
import app.billing.HashHelper

class CategoryRepository
@Inject
constructor(
        private val database: AppDatabase,
        private val categoryDao: CategoryDao,
        private val productDao: ProductDao,
        internal val authRepository: AuthRepository,
        private val syncScheduler: SyncScheduler
) {

    // Builds category rows from the distinct category names already used by products. It also
    // repairs a category whose image is missing by taking the product image. An explicit shop id
    // takes priority over the licensed one.
    suspend fun autoSeedCategories(explicitShopId: String? = null) {
        try {
            val shopId = explicitShopId ?: authRepository.licensePreferences.firstOrNull()?.shopId ?: return
            val productCategories = categoryDao.getProductCategoryNames(shopId)
            val now = System.currentTimeMillis()

            productCategories.forEach { name ->
                val trimmedName = name.trim()
                // Names are trimmed before lookup, so " Drinks " and "Drinks" count as one
                // category, and blank names are skipped.
                if (trimmedName.isBlank()) return@forEach

                val existing = categoryDao.getByName(shopId, trimmedName)
                val productImage = productDao.getCategoryImagePath(shopId, trimmedName)
                // A new category takes the product image path as it is. An existing one only gets
                // it when its own path is blank or the file is gone, and the product's file exists
                // on disk.
                if (existing == null) {
                    categoryDao.insert(
                        CategoryEntity(
                            id = UUID.randomUUID().toString(),
                            shopId = shopId,
                            name = trimmedName,
                            localImagePath = productImage,
                            sortOrder = 0,
                            isActive = true,
                            createdAt = now,
                            updatedAt = now
                        )
                    )
                } else if ((existing.localImagePath.isNullOrBlank() ||
                                !File(existing.localImagePath).exists()) &&
                                !productImage.isNullOrBlank() &&
                                File(productImage).exists()
                ) {
                    categoryDao.update(
                        existing.copy(
                            localImagePath = productImage,
                            updatedAt = now
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Each name is written on its own with no transaction, so a failure part-way keeps the
            // rows seeded so far. The error is logged and not rethrown, and no sync is scheduled
            // by seeding.
            android.util.Log.e("CategoryRepository", "Failed to auto-seed categories from products", e)
        }
    }


    // Runs on the IO dispatcher. The SupervisorJob keeps one failed child from cancelling the
    // others, and the handler logs uncaught errors instead of letting them crash the process.
    val scope: CoroutineScope =
            CoroutineScope(
                    Dispatchers.IO + SupervisorJob() +
                            CoroutineExceptionHandler { _, throwable ->
                                Log.e("CategoryRepository", "Unhandled coroutine error", throwable)
                            }
            )

    // Counts products whose category name matches the stored category name. It returns 0 when
    // there is no shop or the id is unknown, which callers read as "unused".
    suspend fun countProducts(categoryId: String): Int {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return 0
        val category = categoryDao.getById(shopId, categoryId) ?: return 0
        return categoryDao.countProductsByCategoryName(shopId, category.name)
    }

    suspend fun getCategory(categoryId: String): CategoryEntity? {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return null
        return categoryDao.getById(shopId, categoryId)
    }

    // The queue id is built from the shop, the entity type, the action and a hash of the category
    // id. That gives the same id each time the same category is queued for deletion. The stored
    // entity id is trimmed, but the hash uses the raw id.
    suspend fun enqueueCategoryDelete(shopId: String, categoryId: String) {
        database.syncQueueDao()
                .insert(
                        SyncQueueEntity(
                                id = SyncKeys.queueId(shopId, "CATEGORY", "DELETE", HashHelper.hashName(categoryId)),
                                entityType = "CATEGORY",
                                entityId = categoryId.trim(),
                                operation = "DELETE",
                                shopId = shopId
                        )
                )
    }

    // Soft delete: the row stays and is only marked inactive. restoreCategory can undo this, and
    // product links by name are left untouched.
    suspend fun deleteCategory(categoryId: String): Boolean {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return false
        val category = categoryDao.getById(shopId, categoryId) ?: return false

        val deletedCategory = category.copy(
            isActive = false,
            updatedAt = System.currentTimeMillis(),
            syncStatus = "LOCAL"
        )

        categoryDao.update(deletedCategory)
        syncScheduler.enqueueSyncNow()
        return true
    }

    suspend fun restoreCategory(categoryId: String): Boolean {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return false
        val category = categoryDao.getById(shopId, categoryId) ?: return false

        val restoredCategory = category.copy(
            isActive = true,
            updatedAt = System.currentTimeMillis(),
            syncStatus = "LOCAL"
        )

        categoryDao.update(restoredCategory)
        syncScheduler.enqueueSyncNow()
        return true
    }

    // Hard delete, allowed only when no product uses the category's name. Returns false when
    // products remain, or when the shop or category is missing.
    suspend fun removeCategoryIfUnused(categoryId: String): Boolean {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return false
        if (countProducts(categoryId) > 0) return false

        val category = categoryDao.getById(shopId, categoryId) ?: return false

        // Atomic: delete + enqueue sync in one transaction
        database.withTransaction {
            // The delete job is queued before the row is removed, inside the same transaction, so
            // the server deletion is never lost if the local delete commits.
            enqueueCategoryDelete(shopId, categoryId)
            categoryDao.delete(category)
        }
        // Sync is requested after the transaction commits, so the worker sees the new queue row.
        syncScheduler.enqueueSyncNow()
        return true
    }

    suspend fun createCategory(
            name: String,
            localImagePath: String?,
            colorHex: String? = null,
            iconName: String? = null
    ): Any {
        val licensePrefs = authRepository.licensePreferences
        // Results are mixed types. A missing shop gives SyncStateFailed.NO_SHOP, a blank name
        // gives SyncStateIdle, a name already taken gives SyncStateRunning, and success gives
        // CategorySuccess holding the new entity.
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return SyncStateFailed.NO_SHOP
        val trimmedName = name.trim()
        if (trimmedName.isBlank()) return SyncStateIdle.INSTANCE
        if (categoryDao.getByName(shopId, trimmedName) != null) return SyncStateRunning.INSTANCE

        val now = System.currentTimeMillis()
        val entity =
                CategoryEntity(
                        id = java.util.UUID.randomUUID().toString(),
                        shopId = shopId,
                        name = trimmedName,
                        imageUrl = null,
                        localImagePath = localImagePath,
                        colorHex = colorHex,
                        iconName = iconName,
                        sortOrder = 0,
                        isActive = true,
                        createdAt = now,
                        updatedAt = now,
                        syncStatus = "LOCAL"
                )
        // A row id of -1, which Room returns when an insert is ignored, is handled like a name
        // clash.
        val rowId = categoryDao.insert(entity)
        if (rowId == -1L) return SyncStateRunning.INSTANCE
        syncScheduler.enqueueSyncNow()
        return CategorySuccess(entity)
    }

    suspend fun updateCategory(
            categoryId: String,
            name: String,
            localImagePath: String?,
            colorHex: String? = null,
            iconName: String? = null,
            isActive: Boolean = true
    ): Any {
        // Uses the same result types as createCategory, plus NOT_FOUND for an unknown id. A name
        // held by this same category is not a conflict, so keeping the name is allowed.
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return SyncStateFailed.NO_SHOP
        val existing = categoryDao.getById(shopId, categoryId) ?: return SyncStateFailed.NOT_FOUND
        val trimmedName = name.trim()
        if (trimmedName.isBlank()) return SyncStateIdle.INSTANCE
        val conflict = categoryDao.getByName(shopId, trimmedName)
        if (conflict != null && conflict.id != categoryId) return SyncStateRunning.INSTANCE

        // One timestamp is used for the category and every product it updates. Image example with
        // a stored path of /a.png: null keeps /a.png and the remote URL, and "" clears both.
        // /b.png sets the new path and clears the URL, while passing /a.png again keeps the URL. A
        // null colour or icon keeps the old value, so neither can be cleared here.
        val now = System.currentTimeMillis()

        // Resolve the local image path: an empty string removes it, null keeps the current one
        val resolvedProductPath =
                if (localImagePath == "") null // user removed image
                else if (localImagePath == null) existing.localImagePath // no change
                else localImagePath

        // Category entity update; the remote image is dropped when the local image is removed or replaced
        val updatedCategory = existing.copy(
            name = trimmedName,
            imageUrl = if (localImagePath == "" ||
                            (localImagePath != null && localImagePath != existing.localImagePath)
            ) null else existing.imageUrl,
            localImagePath = resolvedProductPath,
            colorHex = colorHex ?: existing.colorHex,
            iconName = iconName ?: existing.iconName,
            isActive = isActive,
            updatedAt = now,
            syncStatus = "LOCAL"
        )

        // Product propagation and category save in one transaction
        database.withTransaction {
            // Propagate rename and image change to products
            productDao.updateProductCategoryPropagation(
                shopId = shopId,
                oldName = existing.name,
                newName = trimmedName,
                updatedAt = now,
                oldImage = existing.localImagePath,
                newImage = updatedCategory.localImagePath
            )

            // Save category entity
            categoryDao.update(updatedCategory)
        }
        // Sync is requested only after the product propagation and the category save have both
        // committed.
        syncScheduler.enqueueSyncNow()
        return CategorySuccess(updatedCategory)
    }

    // Each category's list position becomes its display order. For example, ["b","a","c"] gives
    // b=0, a=1 and c=2. Categories left out of the list keep their current order.
    suspend fun reorderCategories(categoryIds: List<String>): Boolean {
        val licensePrefs = authRepository.licensePreferences
        val shopId = licensePrefs.firstOrNull()?.shopId ?: return false
        categoryDao.updateDisplayOrders(
                shopId,
                categoryIds,
                categoryIds.indices.toList(),
                System.currentTimeMillis()
        )
        syncScheduler.enqueueSyncNow()
        return true
    }

    /** The shop's categories in their sort order; no shop lists none. */
    fun observeCategories(shopId: String?): kotlinx.coroutines.flow.Flow<List<CategoryEntity>> =
        if (shopId.isNullOrBlank()) kotlinx.coroutines.flow.flowOf(emptyList()) else categoryDao.observeSortedCategories(shopId)

    // The names this file's calls use, over the DAOs as the data layer names them.
    private suspend fun SyncQueueDao.insert(entry: SyncQueueEntity) = insertSyncQueueEntry(entry)

    private suspend fun CategoryDao.getById(shopId: String, categoryId: String) = getCategoryById(shopId, categoryId)

    private suspend fun CategoryDao.getByName(shopId: String, name: String) = getCategoryByName(shopId, name)

    private suspend fun CategoryDao.insert(category: CategoryEntity): Long = insertCategory(category)

    private suspend fun CategoryDao.update(category: CategoryEntity) = replaceCategory(category)

    private suspend fun CategoryDao.delete(category: CategoryEntity) = deleteCategory(category.shopId, category.id)

    private suspend fun CategoryDao.countProductsByCategoryName(shopId: String, name: String) = countProductsInCategory(shopId, name)

    /** The category names the shop's products carry. */
    private suspend fun CategoryDao.getProductCategoryNames(shopId: String): List<String> =
        productDao.observeProductCategories(shopId).first()

    /** The image of a product in the category, for a category that has none. */
    private suspend fun ProductDao.getCategoryImagePath(shopId: String, categoryName: String): String? =
        getAllProducts(shopId).firstOrNull { it.category.trim() == categoryName && it.imagePath.isNotBlank() }?.imagePath

    /** Moves the category's products to [newName]; those showing [oldImage] take [newImage] when one is given. */
    private suspend fun ProductDao.updateProductCategoryPropagation(
        shopId: String,
        oldName: String,
        newName: String,
        updatedAt: Long,
        oldImage: String?,
        newImage: String?
    ) {
        val moved = getAllProducts(shopId).filter { it.category == oldName }.map {
            it.copy(
                category = newName,
                imagePath = if (newImage != null && it.imagePath == oldImage) newImage else it.imagePath,
                updatedAt = updatedAt,
                syncStatus = "PENDING"
            )
        }
        if (moved.isNotEmpty()) insertAll(moved)
    }

    /** Gives each category its index in [categoryIds] as sort order, in one transaction. */
    private suspend fun CategoryDao.updateDisplayOrders(shopId: String, categoryIds: List<String>, orders: List<Int>, updatedAt: Long) {
        database.withTransaction {
            categoryIds.forEachIndexed { index, id -> updateCategorySortOrder(shopId, id, orders[index], updatedAt) }
        }
    }
}
