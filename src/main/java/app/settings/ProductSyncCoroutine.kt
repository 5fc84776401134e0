/*
 * Imports remote-only products that the store lacks and saves each one's category. The count of
 * imports is added to importedCount, because the function itself returns nothing.
 */
package app.settings

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlin.jvm.internal.Ref

internal suspend fun RemoteChangeApplier.productSync(
    remoteOnly: ArrayList<ProductEntity>,
    storeId: String,
    changeTime: Long,
    importedCount: Ref.IntRef,
) {
    // Import only products that are not yet stored locally.
    for (remoteProduct in remoteOnly) {
        val existing = productDao.getProductsByIds(storeId, listOf(remoteProduct.id)).firstOrNull()
        // Products already stored are skipped, so running this again imports nothing twice.
        if (existing == null) {
            productDao.insertProduct(remoteProduct)
            saveCategory(
                storeId,
                remoteProduct.category,
                changeTime,
            )
            importedCount.element++
        }
    }
}
