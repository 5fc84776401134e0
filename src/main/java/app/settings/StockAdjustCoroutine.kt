/*
 * Applies a locally changed product as a stock adjustment. It upserts the product, then saves its
 * category and queues a product upsert entry for sync. When the delta is material, it also stores
 * a pending ADMIN_ADJUSTMENT movement and queues that movement for sync. The movement is handed
 * back through movementHolder, which is left untouched when no movement is created.
 */
package app.settings

import app.billing.HashHelper
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal suspend fun RemoteChangeApplier.stockAdjust(
    locallyChanged: ProductEntity,
    quantityDelta: Double,
    storeId: String,
    storeName: String,
    productName: String,
    changeTime: Long,
    movementHolder: Ref.ObjectRef<StockMovementEntity?>,
) {
    productDao.insertProduct(locallyChanged)
    // Only record a stock movement for a non-negligible quantity change.
    if (abs(quantityDelta) > 0.0001) {
        val movementId = HashHelper.generateId().toString()
        // The cap of 200 characters applies after the prefix is added, so a long product name is
        // cut short.
        val movementReason = "Acme support: ".plus(productName).take(200)
        val movement = StockMovementEntity(
            id = movementId,
            clientMovementId = movementId,
            shopId = storeId,
            productId = storeName,
            saleId = null,
            quantityDelta = quantityDelta,
            movementType = "ADMIN_ADJUSTMENT",
            reason = movementReason,
            createdAt = changeTime,
            syncStatus = "PENDING",
        )
        database.stockMovementDao().insertAll(listOf(movement))
        database.syncQueueDao().insertSyncQueueEntry(
            SyncKeys.stockMovementEntry(storeId, movementId)
        )
        // Set only after the movement insert and queue insert have both returned.
        movementHolder.element = movement
    }
    saveCategory(
        storeId,
        locallyChanged.category,
        changeTime,
    )
    database.syncQueueDao().insertSyncQueueEntry(
        buildUpsertEntry(storeId, "PRODUCT", storeName)
    )
}
