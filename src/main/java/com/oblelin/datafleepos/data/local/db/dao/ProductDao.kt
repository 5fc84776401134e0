/*
 * Data access for the products table and its full-text index.
 * Members are those its implementation (ProductDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

interface ProductDao {
    suspend fun deleteProductsByIds(shopId: String, ids: List<String>)
    /** Sets imagePath to newPath where it still equals expectedPath. */
    suspend fun updateImagePathIfUnchanged(shopId: String, productId: String, expectedPath: String, newPath: String)
    /**
     * An active product of the shop, other than excludeId, with the same barcode or sku (each only
     * when not empty) or the same name, ignoring case; null when none clashes.
     */
    suspend fun findDuplicate(shopId: String, excludeId: String?, barcode: String, sku: String, name: String): ProductEntity?
    suspend fun setActive(shopId: String, productId: String, isActive: Boolean, updatedAt: Long)
    suspend fun updateProductPrice(shopId: String, productId: String, price: Long)
    suspend fun updateStock(shopId: String, productId: String, stockJson: String, updatedAt: Long)
    suspend fun markProductsSynced(shopId: String, productIds: List<String>, syncedAt: String)
    /** Products of the shop ranked by recent sales. */
    fun observeProducts(shopId: String): Flow<List<ProductEntity>>
    /** Products of the shop ranked by quantity sold. */
    fun observeProductSales(shopId: String): Flow<List<ProductEntity>>
    fun observeProductUsage(shopId: String, productId: String?): Flow<List<ProductEntity>>
    suspend fun countLowStockProducts(shopId: String): Int
    suspend fun getActiveProducts(shopId: String): List<ProductEntity>
    suspend fun getSalesByCustomer(shopId: String, customerId: String): List<ProductEntity>
    suspend fun getSalesByPhone(shopId: String, phoneNumber: String): List<ProductEntity>
    fun observeProductsList(shopId: String): Flow<List<ProductEntity>>
    suspend fun getProductsByBarcode(shopId: String, barcode: String): ProductEntity?
    suspend fun countProducts(shopId: String): Int
    suspend fun insertProduct(product: ProductEntity)
    suspend fun insertAll(products: List<ProductEntity>)
    fun searchProducts(shopId: String, query: String, barcode: String?): Flow<List<ProductEntity>>
    suspend fun getProductsByIds(shopId: String, productIds: List<String>): List<ProductEntity>
    suspend fun updateCategory(shopId: String, productId: String, updatedAt: Long)
    suspend fun updateSyncStatus(shopId: String, syncStatus: String)
    suspend fun deleteProductsByShop(shopId: String)
    fun observeProductsSync(shopId: String): Flow<List<ProductEntity>>
    fun searchProductsByText(shopId: String, query: String, barcode: String?, tokenPrefix: String?): Flow<List<ProductEntity>>
    /** Distinct category names of the shop's products. */
    fun observeProductCategories(shopId: String): Flow<List<String>>
    suspend fun getAllProducts(shopId: String): List<ProductEntity>
    suspend fun countActiveProducts(shopId: String): Int
    suspend fun getUnsyncedProducts(shopId: String): List<ProductEntity>
}
