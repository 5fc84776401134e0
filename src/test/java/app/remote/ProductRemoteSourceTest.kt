/*
 * Runs ProductRemoteSource against Firestore under Robolectric. saveProduct writes the product to
 * shops/{shop}/products/{id} and returns true when that document was new. Only on that first save
 * does it also write the local stock figure and the given stock movements. fetchProducts then
 * returns the shop's products changed after a given time. The @Before step registers a FirebaseApp
 * so that FirebaseFirestore.getInstance has an app to use.
 */
package app.remote

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductRemoteSourceTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun firebase() {
        // FirebaseApp.initializeApp refuses a second default app, so setup runs only when none is
        // registered yet in the process.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:test").setProjectId("pos-test").setApiKey("test").build())
        }
    }

    /**
     * Every product built here has id p1, so each save targets the same Firestore document. Only
     * the name, stock and updatedAt vary between calls.
     */
    private fun product(name: String, stock: Double, updatedAt: Long) = ProductEntity(
        id = "p1", shopId = "shop-pr", name = name, sku = "T1", barcode = "", price = 20.0,
        stockQuantity = stock, measurementUnit = "UNIT", imagePath = "", isActive = true,
        createdAt = 1L, updatedAt = updatedAt, syncStatus = "PENDING",
    )

    @Test
    fun uploadSetsStockOnlyForANewProductAndTheDeltaReadFindsChangesSince() = runBlocking {
        val source = ProductRemoteSource(context)
        val db = FirebaseFirestore.getInstance()
        // m1 goes with the first save and m2 with the second, so the test can tell which save
        // writes movements.
        val sale = StockMovementEntity("m1", "shop-pr", "p1", null, -1.0, "SALE", "sale", 10L)

        // New in the cloud: its stock and its movement go up with it.
        assertEquals(true, source.saveProduct("shop-pr", product("Tea", 5.0, 100L), false, listOf(sale)))
        // The cloud stock equals the local 5.0 because the document did not exist before this
        // save.
        assertEquals(5.0, db.document("shops/shop-pr/products/p1").get().await().getDouble("stockQuantity")!!, 0.0)
        assertTrue(db.document("shops/shop-pr/stockMovements/m1").get().await().exists())

        // Already there: the edit is merged but the cloud stock, moved by other devices, is kept.
        db.document("shops/shop-pr/products/p1").update("stockQuantity", 3.0).await()
        val later = StockMovementEntity("m2", "shop-pr", "p1", null, -1.0, "SALE", "sale", 20L)
        // false reports that p1 already existed. On this path the local stock of 4.0 is not
        // written, and movement m2 is not stored either.
        assertEquals(false, source.saveProduct("shop-pr", product("Masala Tea", 4.0, 200L), false, listOf(later)))
        val stored = db.document("shops/shop-pr/products/p1").get().await()
        assertEquals("Masala Tea", stored.getString("name"))
        assertEquals(3.0, stored.getDouble("stockQuantity")!!, 0.0)
        assertFalse(db.document("shops/shop-pr/stockMovements/m2").get().await().exists())

        // The stored updatedAt is 200, so a fetch since 150 finds the edit and a fetch since 250
        // finds nothing.
        val changed = source.fetchProducts("shop-pr", 150L)
        assertEquals(listOf("Masala Tea"), changed.map { it.product.name })
        assertTrue(source.fetchProducts("shop-pr", 250L).isEmpty())
    }
}
