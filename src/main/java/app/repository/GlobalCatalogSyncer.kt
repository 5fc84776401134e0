/*
 * The shared master product catalogue: a local copy in the catalogue database and the global
 * catalogue in the cloud. Returns the number of active master products, read on the IO dispatcher,
 * looks products up by barcode (local copy first, then the cloud, keeping what it finds), lists and
 * searches the local copy, and contributes a shop's products back to the global catalogue.
 */
package app.repository

import app.remote.GlobalProductCatalog
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlobalCatalogSyncer(val masterProductDao: MasterProductDao, val globalCatalogRemoteDataSource: GlobalProductCatalog) {

    suspend fun syncGlobalCatalog(planTier: String): Int = withContext(Dispatchers.IO) {
        // The whole list is loaded and only its size is returned.
        masterProductDao.getActiveMasterProducts().size
    }

    suspend fun getAllProducts(): List<MasterProductEntity> = masterProductDao.getAll()

    /** Products whose name, brand or barcode contains [query], in any case. */
    suspend fun searchProducts(query: String): List<MasterProductEntity> {
        val text = query.trim()
        return masterProductDao.getAll().filter {
            it.name.contains(text, true) || it.brand.contains(text, true) || it.barcode.contains(text, true)
        }
    }

    suspend fun getProductsByCategory(category: String): List<MasterProductEntity> =
        masterProductDao.getAll().filter { it.category.equals(category.trim(), ignoreCase = true) }

    suspend fun findByBarcode(barcode: String): MasterProductEntity? {
        masterProductDao.findByBarcode(barcode.trim())?.let { return it }
        val remote = globalCatalogRemoteDataSource.fetchMasterProduct(barcode) ?: return null
        masterProductDao.upsert(remote)
        return remote
    }

    /**
     * Contributes the product's barcode, name, brand, category, sale price (as MRP) and unit to the
     * global catalogue; the remote side drops short barcodes and generated ITEM- codes. [bulk]
     * marks a submission of a whole product list, which goes the same way.
     */
    suspend fun submitOrUpdateProduct(product: ProductEntity, bulk: Boolean) {
        globalCatalogRemoteDataSource.submitProduct(
            product.barcode, product.name, product.brand, product.category, product.price, product.measurementUnit
        )
    }
}
