/*
 * Saves one sale when invoked, in three steps. It updates the sale's items with their status and
 * note, inserts the sale row with its bill totals, timestamps and candidate version, and then
 * upserts a SALE UPSERT sync queue entry for the sale.
 */
package app.repository

import app.model.ShopInfo
import app.pos.ui.BillTotals
import app.sync.SyncKeys

class SaveSaleContinuation(
    val owner: SalesRepository,
    val shop: ShopInfo,
    val saleId: String,
    val itemStatus: String,
    val itemNote: String,
    val billTotals: BillTotals,
    val updatedAt: Long,
    val completedAt: Long,
    val now: Long,
    val candidateVersion: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = this.owner
        repo.saleItemDao.updateItems(shop.shopId, saleId, itemStatus, itemNote)
        repo.saleDao.insertSaleWithRevision(
            shop.shopId,
            saleId,
            billTotals.subtotal,
            billTotals.discountAmount,
            billTotals.taxAmount,
            billTotals.totalAmount,
            updatedAt,
            completedAt,
            now,
            candidateVersion
        )
        val queueRepo = repo.database.syncQueueDao()
        // The key joins shop id, SALE, UPSERT and sale id, and the insert replaces the entry stored
        // under that key.
        queueRepo.insertSyncQueueEntry(SyncKeys.entry(shop.shopId, "SALE", "UPSERT", saleId))
    }
}
