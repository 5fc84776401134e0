/*
 * Plants rows in the sync queue directly, runs processSyncQueue, and checks each row's status,
 * retry count and the store's documents. Rows are looked up by the idempotency key SyncKeys builds
 * from shop, entity type, operation and entity id, the same four parts SyncKeys.entry is given.
 * The first test sets one row that can never succeed beside one that fails only until the store
 * has its document; the second stores rows out of time order.
 */
package app.sync

import app.model.CartItem
import app.pos.ui.BillTotals
import app.repository.RepositoryGraph
import com.google.firebase.firestore.FirebaseFirestore
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync queue's failure rules: gone data is closed for good, a failed write stays queued and is retried. */
@RunWith(RobolectricTestRunner::class)
class SyncQueueRetryTest {
    private val shop = "shop-retry"
    private val graph = RepositoryGraph(shop)
    /**
     * Used directly to insert and inspect queue rows, bypassing the repositories.
     */
    private val queue = graph.database.syncQueueDao()

    @After
    fun close() = graph.close()

    @Test
    fun goneDataIsLostWhileAFailedWriteStaysQueuedUntilARetrySucceeds() = runBlocking {
        // A customer row whose customer the test never creates, so the data it points at is gone.
        queue.insertSyncQueueEntry(SyncKeys.entry(shop, "CUSTOMER", "UPSERT", "c-gone"))
        // The store has no such sale yet, so marking it deleted fails.
        assertTrue(graph.saleSyncRepository.enqueueDelete(shop, "s-remote"))

        // Both rows fail on the first pass, but only the sale deletion counts as retryable: 2
        // failed, 1 retryable.
        val first = graph.syncManager.processSyncQueue(shop)
        assertEquals(2, first.failedCount)
        assertEquals(1, first.retryableFailedCount)
        // The gone row is closed as LOST and will not be tried again.
        assertEquals("LOST", queue.findSyncQueueEntry(SyncKeys.idempotencyKey(shop, "CUSTOMER", "UPSERT", "c-gone"))!!.status)
        val failed = queue.findSyncQueueEntry(SyncKeys.idempotencyKey(shop, "SALE", "DELETE", "s-remote"))!!
        assertEquals("FAILED", failed.status)
        // One failed attempt leaves the retry count at 1.
        assertEquals(1, failed.retryCount)
        // Only the FAILED row stays pending; the LOST one no longer shows up.
        assertEquals(listOf(failed.id), graph.saleSyncRepository.getPendingItems(shop).map { it.id })

        val doc = FirebaseFirestore.getInstance().document("shops/$shop/sales/s-remote")
        // Creating the document lets the queued deletion succeed on the next pass.
        doc.set(mapOf("status" to "COMPLETED", "paymentStatus" to "PAID")).await()
        val second = graph.syncManager.processSyncQueue(shop)
        assertEquals(1, second.uploadedCount)
        assertEquals(0, second.failedCount)
        // The deletion is written as a status of DELETED on the document rather than removing it.
        assertEquals("DELETED", doc.get().await().getString("status"))
        assertTrue(graph.saleSyncRepository.getPendingItems(shop).isEmpty())
    }

    @Test
    fun rowsGoUpOldestFirstWhateverOrderTheyWereStoredIn() = runBlocking {
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 10.0,
            measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        val saleId = graph.salesRepository.createSale(
            listOf(CartItem("p1", "Tea", 20.0, quantity = 1.0)), "CASH", BillTotals(20.0, 0.0, 20.0, 0.0, 20.0, 0.0, 0.0, 20.0),
        ).getOrThrow()
        // The rows the sale queued, kept so they can be inserted again after the deletion row.
        val stored = graph.saleSyncRepository.getPendingItems(shop)
        val upload = stored.single { it.entityType == "SALE" }
        // The sale's later deletion is stored first, its earlier upload after it.
        queue.deleteSyncQueueForShop(shop)
        // Its createdAt lies 1,000 ms after the upload's, so by time it is the later row even
        // though it is stored first.
        queue.insertSyncQueueEntry(SyncKeys.entry(shop, "SALE", "DELETE", saleId).copy(createdAt = upload.createdAt + 1_000))
        stored.forEach { queue.insertSyncQueueEntry(it) }

        val summary = graph.syncManager.processSyncQueue(shop)
        assertEquals(0, summary.failedCount)
        // DELETED at the end means the upload ran first; a deletion run before the document
        // existed would fail, as in the test above.
        assertEquals("DELETED", FirebaseFirestore.getInstance().document("shops/$shop/sales/$saleId").get().await().getString("status"))
    }
}
