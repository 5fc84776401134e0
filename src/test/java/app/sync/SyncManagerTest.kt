/*
 * Builds local data through the graph's repositories, runs the sync manager, then reads Firestore
 * and Room back to see what was pushed and which queue rows remain. Each test runs inside
 * runBlocking, so suspend DAO calls and Firestore await() calls run inline on the test thread. The
 * cases cover a queued sale being pushed and closed, a purchase's stock push racing a realtime
 * product update, and a licence without cloud sync keeping its rows queued.
 */
package app.sync

import androidx.work.ListenableWorker
import app.model.CartItem
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.pos.ui.BillTotals
import app.repository.PurchaseRepository
import app.repository.RepositoryGraph
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync-queue job: what a sale or a purchase queues locally reaches the (in-process) Firestore store. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val shop = "shop-sync"
    private val graph = RepositoryGraph(shop)

    @After
    fun close() = graph.close()

    @Test
    fun aQueuedSaleIsPushedToTheStoreAndItsQueueRowClosed() = runBlocking {
        // The product is seeded as SYNCED with stock 10.0, so the only new row in the queue is the
        // one the sale adds.
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 10.0,
            measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        // The cart's 2 × 20.0 = 40.0 agrees with the 40.0 figures in the totals passed alongside
        // it.
        val saleId = graph.salesRepository.createSale(
            listOf(CartItem("p1", "Tea", 20.0, quantity = 2.0)), "CASH", BillTotals(40.0, 0.0, 40.0, 0.0, 40.0, 0.0, 0.0, 40.0),
        ).getOrThrow()

        // Pushes every pending row of the shop and reports how many failed.
        val summary = graph.syncManager.processSyncQueue(shop)
        assertEquals(0, summary.failedCount)

        val doc = FirebaseFirestore.getInstance().document("shops/$shop/sales/$saleId").get().await()
        assertTrue(doc.exists())
        assertEquals(40.0, doc.getDouble("totalAmount")!!, 0.001)
        // One cart line gives exactly one entry in the document's items list.
        assertEquals(1, (doc.get("items") as List<*>).size)
        // The sale's SALE row must be gone from the pending items once it has been uploaded.
        assertTrue(graph.saleSyncRepository.getPendingItems(shop).none { it.entityType == "SALE" && it.entityId == saleId })
        assertEquals("SYNCED", graph.database.saleDao().getSale(shop, saleId)!!.syncStatus)
    }

    @Test
    fun aQuickPurchaseIsCountedOnceWhenTheRealtimeProductUpdateRacesItsStockPush() = runBlocking {
        val db = graph.database
        val purchases = PurchaseRepository(
            db, db.purchaseDao(), db.productDao(), db.stockMovementDao(), db.syncQueueDao(), graph.syncScheduler,
            graph.authRepository, graph.purchaseSyncStore, graph.logger, db.expenseDao(),
        )
        // Saved with a stock of 4.0 and queued for upload.
        val rice = graph.productRepository.saveProduct(null, "Basmati Rice", "RICE", "", 6.0, 3.0, 4.0, "UNIT")
        // Pushes the product first, so the store holds 4.0 before the purchase is made.
        graph.syncManager.processSyncQueue(shop)
        // Raises the local stock to 4 + 20 = 24 and queues the stock push.
        purchases.quickInward(rice.id, 20.0, null, null, null, "CASH", false).getOrThrow()
        // The racing order: the realtime update starts as soon as the store holds 4 + 20, before the push has
        // closed its movement, and the push waits for it (at most 1 s).
        val updates = mutableListOf<Job>()
        // The executor runs each callback at once on the delivering thread, so no main looper has
        // to be drained for the listener to fire.
        val listener = FirebaseFirestore.getInstance().collection("shops/$shop/products").addSnapshotListener({ it.run() }, EventListener<QuerySnapshot> { snapshot, _ ->
            if (snapshot!!.documents.any { it.getDouble("stockQuantity") == 24.0 } && updates.isEmpty()) {
                updates += graph.scope.launch { graph.realtimeSyncManager.applyProductChanges(shop, snapshot) }
                // Blocks the delivering thread for up to 1 s while the realtime update runs,
                // forcing the racing order.
                runBlocking { withTimeoutOrNull(1000) { updates.single().join() } }
            }
        })
        // The push must still succeed while the realtime update competes with it.
        assertEquals(0, graph.syncManager.processSyncQueue(shop).failedCount)
        // Waits for the realtime update to end before the stock is read.
        updates.single().join()
        listener.remove()
        // 24.0, not 4 + 20 + 20 = 44, shows the inward was counted only once.
        assertEquals(24.0, db.productDao().getProductsByIds(shop, listOf(rice.id)).single().stockQuantity, 0.001)
    }

    @Test
    fun aShopWhoseLicenceHasNoCloudSyncKeepsItsQueueLocal() = runBlocking {
        // A BLOCKED licence with no features, which the test treats as a shop without cloud sync.
        graph.licenseStore.saveLicense(ShopLicense(
            shopId = shop, status = LicenseStatus.BLOCKED, expiryDate = null, plan = LicenseSource.PREMIUM_LOCAL,
            features = emptyMap(), planName = "", lastCheckedAt = 0L,
        ))
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p2", shopId = shop, name = "Coffee", sku = "C1", barcode = "", price = 30.0, stockQuantity = 5.0,
            measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        val saleId = graph.salesRepository.createSale(
            listOf(CartItem("p2", "Coffee", 30.0, quantity = 1.0)), "CASH", BillTotals(30.0, 0.0, 30.0, 0.0, 30.0, 0.0, 0.0, 30.0),
        ).getOrThrow()

        // syncAll still returns success even though nothing is uploaded.
        assertEquals(ListenableWorker.Result.success(), graph.syncManager.syncAll())
        assertFalse(FirebaseFirestore.getInstance().document("shops/$shop/sales/$saleId").get().await().exists())
        // The sale's row is still pending, kept for a later sync.
        assertTrue(graph.saleSyncRepository.getPendingItems(shop).any { it.entityId == saleId })
    }
}
