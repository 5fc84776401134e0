/*
 * Checks StockMovementRepository.applyStockMovements. It stores each movement as
 * shops/{shop}/stockMovements/{id}. For products in the affected set, it also adds the deltas of
 * newly stored movements to that product's stockQuantity, and it returns the sum it applied. Ids
 * already stored add nothing, so sending the same list again leaves the stock as it was.
 */
package app.remote

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StockMovementRepositoryTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun firebase() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:test").setProjectId("pos-test").setApiKey("test").build())
        }
    }

    /**
     * All movements share the shop, type and time; only the id, product and delta differ.
     */
    private fun movement(id: String, productId: String, delta: Double) =
        StockMovementEntity(id, "shop-sm", productId, null, delta, "SALE", "sale", 1_000L)

    @Test
    fun movementsAreAppliedOnceAndOnlyTheAffectedProductStockMoves() = runBlocking {
        val db = FirebaseFirestore.getInstance()
        val product = db.collection("shops").document("shop-sm").collection("products").document("p1")
        // The starting stock is 10.0, so movements of -2.0 and -1.0 should leave 7.0.
        product.set(mapOf("name" to "Tea", "stockQuantity" to 10.0)).await()
        val repository = StockMovementRepository(context)
        val movements = listOf(movement("m1", "p1", -2.0), movement("m2", "p1", -1.0))

        // The return value is the summed delta that was applied: -2.0 + -1.0 = -3.0.
        assertEquals(-3.0, repository.applyStockMovements("shop-sm", "p1", movements, setOf("p1")), 0.0)
        assertEquals(7.0, product.get().await().getDouble("stockQuantity")!!, 0.0)
        // Each movement becomes its own document keyed by its id and keeps its product id.
        assertEquals("p1", db.document("shops/shop-sm/stockMovements/m1").get().await().getString("productId"))

        // A resend after a lost acknowledgement finds the movements stored and changes nothing.
        assertEquals(0.0, repository.applyStockMovements("shop-sm", "p1", movements, setOf("p1")), 0.0)
        assertEquals(7.0, product.get().await().getDouble("stockQuantity")!!, 0.0)

        // Movements of a product outside the affected set are stored without touching its stock.
        assertEquals(0.0, repository.applyStockMovements("shop-sm", "p1", listOf(movement("m3", "p1", -5.0)), emptySet()), 0.0)
        // The stock stays at 7.0 even though m3 carries -5.0, matching the 0.0 returned above.
        assertEquals(7.0, product.get().await().getDouble("stockQuantity")!!, 0.0)
        assertTrue(db.document("shops/shop-sm/stockMovements/m3").get().await().exists())
    }
}
