/*
 * Writes a product's name, active flag and update time, then adds a PRODUCT UPSERT entry to the
 * sync queue. invoke binds the five values and calls run at once. Calling run alone reuses the
 * values from the previous invoke and throws if invoke was never called.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import app.sync.SyncKeys

/**
 * Suspend operation that updates a product and queues it for upload.
 * Held state is bound before the run.
 */
internal class ProductUpsertLambda(private val repository: ProductRepository) {
    private lateinit var id: String
    private var name: String = ""
    private var active: Boolean = false
    private var updatedAt: Long = 0
    private lateinit var product: ProductEntity

    suspend operator fun invoke(id: String, name: String, active: Boolean, updatedAt: Long, product: ProductEntity) {
        this.id = id
        this.name = name
        this.active = active
        this.updatedAt = updatedAt
        this.product = product
        run()
    }

    suspend fun run() {
        // id goes where SaleSyncLambda passes the shop id, both in the queue key and as the
        // entry's last field, while product.id names the queued entity. The queue entry is added
        // only after this write returns.
        repository.productDao.setActive(id, name, active, updatedAt)
        // Queue the product so the sync worker uploads it.
        repository.appDatabase.syncQueueDao().insertSyncQueueEntry(
            SyncKeys.entry(id, "PRODUCT", "UPSERT", product.id)
        )
    }
}
