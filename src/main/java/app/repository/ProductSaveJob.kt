/*
 * Saves a product along with the records that follow from it. It upserts the product and makes
 * sure a category with its name exists, either creating one or filling a missing image. It then
 * queues the product for sync. When an earlier version is supplied, it also writes a manual stock
 * movement for the change in stock and queues that movement. Every write uses the same shop id and
 * timestamp.
 */
package app.repository

import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.util.UUID
import kotlin.math.abs

class ProductSaveJob(
    private val productRepository: ProductRepository,
    private val product: ProductEntity,
    private val shopId: String,
    private val timestamp: Long,
    private val previousProduct: ProductEntity?,
    private val newStock: Double
) {
    suspend fun run() {
        val db = productRepository.appDatabase
        val p = product
        val imgPath = p.imagePath
        productRepository.productDao.insertProduct(p)

        // The category is matched by trimmed name within the shop, and a blank name leaves
        // categories untouched.
        val catName = p.category.trim()
        if (catName.isNotBlank()) {
            val catDao = db.categoryDao()
            val existing = catDao.getCategoryByName(shopId, catName)
            if (existing == null) {
                val catId = UUID.randomUUID().toString()
                // A new category takes the product image only when that path is non-blank;
                // otherwise its imageUrl is null.
                catDao.insertCategory(
                    CategoryEntity(
                        id = catId,
                        shopId = shopId,
                        name = catName,
                        imageUrl = imgPath.takeIf { it.isNotBlank() },
                        sortOrder = 0,
                        isActive = true,
                        createdAt = timestamp,
                        updatedAt = timestamp
                    )
                )
            } else if (existing.imageUrl.isNullOrBlank() && imgPath.isNotBlank()) {
                // Give an existing category without an image the product's image
                catDao.replaceCategory(
                    existing.copy(
                        imageUrl = p.imagePath,
                        updatedAt = timestamp,
                        syncStatus = "LOCAL"
                    )
                )
            }
        }

        // The product queue entry is keyed by shop, entity type, operation and product id.
        db.syncQueueDao().insertSyncQueueEntry(
            SyncKeys.entry(shopId, "PRODUCT", "UPSERT", p.id)
        )

        // With no previous version, such as a brand-new product, the job ends here and no stock
        // movement is written.
        val oldProd = previousProduct ?: return
        // The change is measured from the newStock argument, not the product's own field. For
        // example, old 10 and new 7.5 record -2.5.
        val quantityDelta = newStock - oldProd.stockQuantity

        // Changes of 0.0001 or less count as no change, so 10 to 10.00005 writes nothing.
        if (abs(quantityDelta) > 0.0001) {
            // The same UUID serves as both the movement id and its client id.
            val movementId = UUID.randomUUID().toString()
            db.stockMovementDao().insertAll(
                listOf(
                    StockMovementEntity(
                        id = movementId,
                        clientMovementId = movementId,
                        shopId = shopId,
                        productId = p.id,
                        saleId = null,
                        quantityDelta = quantityDelta,
                        movementType = "MANUAL_ADJUSTMENT",
                        reason = "Stock edited",
                        createdAt = timestamp,
                        syncStatus = "PENDING"
                    )
                )
            )
            db.syncQueueDao().insertSyncQueueEntry(
                SyncKeys.stockMovementEntry(shopId, movementId)
            )
        }
    }
}
