/*
 * The orders screen's item-status task (OrdersViewModel.updateItemStatus launches it as kind 14):
 * stores the item's new kitchen status, queues the sale for upload and starts a sync.
 */
package app.orders

import androidx.room.withTransaction
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.CoroutineScope

class CoroutineTasks(
    private val viewModel: OrdersViewModel,
    private val saleId: String,
    private val item: SaleItemEntity,
    private val newStatus: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repo = viewModel.salesRepository
        runCatching {
            repo.database.withTransaction {
                repo.saleItemDao.updateItemStatus(item.shopId, saleId, item.id, newStatus)
                repo.database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(item.shopId, "SALE", "UPSERT", saleId))
            }
            repo.syncScheduler.enqueueSyncNow()
        }
    }
}
