package purchase

import app.repository.PurchaseRepository
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The purchases screens' job through their view models: a purchase entered line by line raises stock and cost and is listed. */
@RunWith(RobolectricTestRunner::class)
class PurchaseEntryJobTest {
    private val graph = RepositoryGraph("shop-purchase")
    private val db = graph.database
    private val catalog = graph.globalCatalog
    private val products = graph.productRepository
    private val purchases = PurchaseRepository(
        db, db.purchaseDao(), db.productDao(), db.stockMovementDao(), db.syncQueueDao(), graph.syncScheduler,
        graph.authRepository, graph.purchaseSyncStore, graph.logger, db.expenseDao(),
    )

    @After
    fun close() = graph.close()

    @Test
    fun aPurchaseEnteredLineByLineRaisesStockAndCostAndIsListedBySupplier() {
        val rice = runBlocking { products.saveProduct(null, "Rice 1kg", "RICE-1", "8909876543210", 80.0, 60.0, 5.0, "UNIT") }
        val entry = PurchaseEntryViewModel(purchases, products)
        awaitOnMainLooper { entry.state.value.takeIf { it.isInitialized } }
        awaitOnMainLooper { entry.products.value.takeIf { it.isNotEmpty() } }
        entry.supplier = "Wholesaler"

        entry.onProductSearchQueryChange("8909")
        val found = entry.state.value.productResults.single()
        entry.onProductSelected(found)
        entry.addLineFromEntry("0", "50")
        assertTrue(entry.state.value.lines.isEmpty())
        entry.addLineFromEntry("4", "62,5")
        entry.onProductSelected(found)
        entry.addLineFromEntry("2", "62.5")
        val line = entry.state.value.lines.single()
        assertEquals(6.0, line.quantity, 0.001)
        assertEquals(375.0, line.totalCost, 0.001)

        entry.savePurchase()
        awaitOnMainLooper { entry.state.value.takeIf { it.lines.isEmpty() && !it.isSaving } }
        val stocked = awaitOnMainLooper { runBlocking { products.getProduct(rice.id) }?.takeIf { it.stockQuantity == 11.0 } }
        assertEquals(62.5, stocked.purchasePrice, 0.001)

        val list = PurchaseListViewModel(purchases)
        list.searchQuery.value = "whole"
        val listed = awaitOnMainLooper { list.results.value.singleOrNull() }
        assertEquals("Wholesaler", listed.supplierName)
        assertEquals(375.0, listed.totalAmount, 0.001)
        list.searchQuery.value = "nobody"
        awaitOnMainLooper { list.results.value.takeIf { it.isEmpty() } }
    }
}
