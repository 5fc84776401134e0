/*
 * Writes product and sale documents into Firestore and polls Room until the shop's realtime
 * listeners have applied them. awaitValue drains the main looper before each read, because
 * listener callbacks are delivered there, and tries up to 100 times with 50 ms pauses, about 5
 * seconds. Each test starts sync for a shop first, and the listeners are stopped before the graph
 * is closed.
 */
package app.sync

import android.os.Looper
import app.repository.RepositoryGraph
import app.settings.ui.PrinterCoroutine
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The realtime job: product and sale documents written to the store land in Room through the shop's listeners. */
@RunWith(RobolectricTestRunner::class)
class RealtimeSyncManagerTest {
    private val shop = "shop-live"
    private val graph = RepositoryGraph(shop)

    @After
    fun close() {
        graph.realtimeSyncManager.stopListeners()
        graph.close()
    }

    /**
     * Returns the first non-null read, or null after every attempt has failed, which the caller's
     * assertNotNull then reports.
     */
    private fun <T> awaitValue(read: suspend () -> T?): T? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { read() }?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun aProductWrittenToTheStoreIsAppliedLocally() {
        // The listeners must be running before the write, so the new document reaches them as a
        // change.
        graph.realtimeSyncManager.startSync(shop)
        runBlocking {
            // await() holds the test until the store has accepted the write.
            FirebaseFirestore.getInstance().document("shops/$shop/products/p9").set(mapOf(
                "id" to "p9", "name" to "Masala Tea", "sku" to "MT", "barcode" to "890", "price" to 25.0,
                "measurementUnit" to "UNIT", "isActive" to true, "createdAt" to 1L, "updatedAt" to 2L,
            )).await()
        }
        // getProductsByIds filters by shop too, so the row must have been stored under this shop's
        // id.
        val local = awaitValue { graph.database.productDao().getProductsByIds(shop, listOf("p9")).firstOrNull() }
        assertNotNull(local)
        assertEquals("Masala Tea", local!!.name)
        assertEquals(25.0, local.price, 0.001)
    }

    @Test
    fun syncStartedFromSettingsListensToTheShopsProducts() {
        // Starts sync by the settings path, through PrinterCoroutine with a settings row for this
        // shop, instead of calling startSync directly.
        runBlocking { PrinterCoroutine(11, 0, graph.realtimeSyncManager, SettingsEntity(shopId = shop)).run(null) }
        runBlocking {
            FirebaseFirestore.getInstance().document("shops/$shop/products/p8").set(mapOf(
                "id" to "p8", "name" to "Ginger Tea", "sku" to "GT", "barcode" to "891", "price" to 30.0,
                "measurementUnit" to "UNIT", "isActive" to true, "createdAt" to 1L, "updatedAt" to 2L,
            )).await()
        }
        assertNotNull(awaitValue { graph.database.productDao().getProductsByIds(shop, listOf("p8")).firstOrNull() })
    }

    @Test
    fun aProductBatchThatFailsDoesNotStopLaterProducts() {
        // A shop of its own, as the store outlives the test.
        val shop = "shop-live-batches"
        // The second shop is started on the same manager the graph built for the first one.
        graph.realtimeSyncManager.startSync(shop)
        val products = FirebaseFirestore.getInstance().collection("shops/$shop/products")
        // Each write carries only id, name and price, so missing fields must not stop the product
        // from being applied.
        fun write(id: String, price: Double) = runBlocking { products.document(id).set(mapOf("id" to id, "name" to "Tea $id", "price" to price)).await() }
        write("p0", 10.0)
        // Waiting for p0 puts it in an earlier batch than p1, so the failure that follows cannot
        // take p0 with it.
        assertNotNull(awaitValue { graph.database.productDao().getProductsByIds(shop, listOf("p0")).firstOrNull() })
        // A price that cannot be rounded to paise makes this batch fail; the next one still lands.
        write("p1", Double.NaN)
        write("p2", 25.0)
        // p2 arriving shows that the failure of p1's batch did not stop the listener from applying
        // later changes.
        assertNotNull(awaitValue { graph.database.productDao().getProductsByIds(shop, listOf("p2")).firstOrNull() })
    }

    @Test
    fun aSaleTheDeviceHasIsUpdatedWhenItChangesInTheStore() {
        graph.realtimeSyncManager.startSync(shop)
        val doc = FirebaseFirestore.getInstance().document("shops/$shop/sales/s9")
        // createdAt is the current time, so the sale falls within whatever date range the listener
        // watches.
        val sale = mapOf("id" to "s9", "receiptNumber" to "R-9", "totalAmount" to 40.0, "status" to "COMPLETED",
            "paymentStatus" to "UNPAID", "createdAt" to System.currentTimeMillis())
        runBlocking { doc.set(sale).await() }
        // Waits until the sale has been stored locally before changing it in the store.
        assertNotNull(awaitValue { graph.database.saleDao().getSale(shop, "s9") })
        // Paid on another till: the change reaches the sale already stored here.
        runBlocking { doc.set(sale + ("paymentStatus" to "PAID")).await() }
        // Re-read until paymentStatus turns PAID, proving the listener updated a row it already
        // held.
        assertNotNull(awaitValue { graph.database.saleDao().getSale(shop, "s9")?.takeIf { it.paymentStatus == "PAID" } })
    }
}
