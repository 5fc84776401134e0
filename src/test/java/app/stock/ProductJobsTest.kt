/*
 * Exercises the product jobs against a Room database that RepositoryGraph builds for one shop id,
 * acting through the same view models and repositories the screens use. Each test assembles what
 * it needs from the graph's shared fields, performs a save, count or inward, then checks the
 * stored rows and the published state. View model state updates asynchronously, so checks on it go
 * through awaitOnMainLooper with a lambda that yields null until the expected state appears. The
 * graph is closed after every test.
 */
package app.stock

import app.printer.PrinterDriver
import app.repository.CategoryRepository
import app.repository.CategorySuccess
import app.repository.SyncStateIdle
import app.repository.SyncStateRunning
import app.repository.PurchaseRepository
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The product jobs on the app's Room database, through the screens' view models: a product saved
 * from the form is listed and found, a stock audit count shows its variance and applies it, and a
 * quick stock inward raises the stock.
 */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {
    /**
     * The same shop id is passed to getAllProducts in the first test, so that count covers only
     * this graph's shop.
     */
    private val graph = RepositoryGraph("shop-products")
    private val db = graph.database
    private val catalog = graph.globalCatalog
    private val products = graph.productRepository
    private val exporter = graph.dataExporter
    /**
     * An object that overrides nothing, so every printer call goes to the interface's default
     * bodies.
     */
    private val printer = object : PrinterDriver {}

    @After
    fun close() = graph.close()

    @Test
    fun aProductSavedFromTheFormIsListedFoundByItsBarcodeAndItsCodeCannotBeReused() {
        // The view model gets its own CategoryRepository, built from the graph's database, DAOs,
        // auth repository and sync scheduler.
        val edit = ProductViewModel(products, printer, graph.settingsManager, catalog, CategoryRepository(db, db.categoryDao(), db.productDao(), graph.authRepository, graph.syncScheduler))
        val list = ProductListViewModel(products, catalog, exporter, printer, graph.syncScheduler)
        // runBlocking waits for the suspend save; the stock of 12.0 given here is the figure
        // checked in the list below.
        runBlocking { edit.saveProduct(null, "Green Tea", "TEA-1", "8901234567890", 40.0, 30.0, 12.0, "UNIT", "", "Beverages", "Leaf", true) }
        // savedProduct is filled only on success, and a null message means no error was reported.
        val saved = edit.state.value.savedProduct!!
        assertNull(edit.state.value.message)

        // The list may first publish an empty Ready state; takeIf turns that into null, so the
        // wait ends only once the saved product is listed.
        val ready = awaitOnMainLooper { (list.uiState.value as? ProductListScreenState.Ready)?.takeIf { it.products.isNotEmpty() } }
        assertEquals(listOf("Green Tea"), ready.products.map { it.name })
        assertEquals(12.0, ready.products.single().stockQuantity, 0.001)
        // "rice" matches neither the name, the code nor the barcode of the one product, so the
        // list empties.
        list.query.value = "rice"
        awaitOnMainLooper { (list.uiState.value as? ProductListScreenState.Ready)?.takeIf { it.products.isEmpty() } }
        // The search also matches on barcode, so the full barcode brings the single product back.
        list.query.value = "8901234567890"
        awaitOnMainLooper { (list.uiState.value as? ProductListScreenState.Ready)?.takeIf { it.products.size == 1 } }

        // The scanner's lookup finds the product by its code.
        assertEquals(saved.id, runBlocking { products.findProductByName("8901234567890") }?.id)
        // A second product with the same barcode is refused with a message, and nothing new is stored.
        val other = ProductViewModel(products, printer, graph.settingsManager, catalog, CategoryRepository(db, db.categoryDao(), db.productDao(), graph.authRepository, graph.syncScheduler))
        // Only the barcode repeats the first product's; name, code and prices all differ, so the
        // refusal comes from the barcode.
        runBlocking { other.saveProduct(null, "Black Tea", "TEA-2", "8901234567890", 35.0, 25.0, 4.0, "UNIT", "", "", "", true) }
        assertNotNull(other.state.value.message)
        assertNull(other.state.value.savedProduct)
        // Exactly one row for the shop proves the refused save wrote nothing.
        assertEquals(1, runBlocking { db.productDao().getAllProducts("shop-products") }.size)
    }

    @Test
    fun aStockAuditCountShowsItsVarianceAndApplyingItSetsTheStock() {
        // Saved straight through the repository with a system stock of 5.0.
        val product = runBlocking { products.saveProduct(null, "Rice 1kg", "RICE-1", "8909876543210", 80.0, 60.0, 5.0, "UNIT") }
        val audit = StockAuditViewModel(graph.context, products, exporter, catalog)
        // Waits until the audit screen has loaded its rows before a count is entered.
        awaitOnMainLooper { audit.uiState.value.items.takeIf { it.isNotEmpty() } }

        // A physical count of 7.0 against the system stock of 5.0 gives a variance of 7 − 5 = 2.
        audit.updateCount(product.id, 7.0, product.stockQuantity)
        val row = awaitOnMainLooper { audit.uiState.value.items.firstOrNull { it.isCounted } }
        assertEquals(7.0, row.physicalCount, 0.001)
        assertEquals(2.0, row.variance, 0.001)

        // applyAudit runs asynchronously, so the stock is re-read until it shows 7.0 rather than
        // checked once.
        audit.applyAudit()
        assertEquals(7.0, awaitOnMainLooper { runBlocking { products.getProduct(product.id) }?.stockQuantity?.takeIf { it == 7.0 } }, 0.001)
    }

    @Test
    fun aQuickStockInwardRaisesTheStockAndRejectsANonPositiveQuantity() {
        // Stock starts at 5.0; the empty barcode keeps this product apart from any barcode lookup.
        val product = runBlocking { products.saveProduct(null, "Sugar", "SUG-1", "", 45.0, 38.0, 5.0, "UNIT") }
        val purchases = PurchaseRepository(
            db, db.purchaseDao(), db.productDao(), db.stockMovementDao(), db.syncQueueDao(), graph.syncScheduler,
            graph.authRepository, graph.purchaseSyncStore, graph.logger, db.expenseDao(),
        )
        // 5 + 10 inward = 15, returned as the new stock; getOrThrow fails the test if the Result
        // is a failure.
        val newStock = runBlocking { purchases.quickInward(product.id, 10.0, 40.0, "Wholesaler", null, "CASH", false) }.getOrThrow()
        assertEquals(15.0, newStock, 0.001)
        assertEquals(15.0, runBlocking { products.getProduct(product.id) }!!.stockQuantity, 0.001)
        // A zero quantity comes back as a failed Result rather than a thrown exception, and the
        // stock stays at 15.
        val refused = runBlocking { purchases.quickInward(product.id, 0.0, null, null, null, "CASH", false) }
        assertEquals("Inward quantity must be greater than zero.", refused.exceptionOrNull()?.message)
        assertEquals(15.0, runBlocking { products.getProduct(product.id) }!!.stockQuantity, 0.001)
    }

    @Test
    fun theFormOffersTheShopsCategoriesWithThoseItsProductsUseAndRefusesABlankOrTakenName() {
        val categories = CategoryRepository(db, db.categoryDao(), db.productDao(), graph.authRepository, graph.syncScheduler)
        // The first use of a name returns a CategorySuccess carrying the stored category.
        assertEquals("Snacks", (runBlocking { categories.createCategory("Snacks", null) } as CategorySuccess).category.name)
        // The padded duplicate " Snacks " is answered with SyncStateRunning.INSTANCE and an
        // all-blank name with SyncStateIdle.INSTANCE, not with a CategorySuccess.
        assertEquals(SyncStateRunning.INSTANCE, runBlocking { categories.createCategory(" Snacks ", null) })
        assertEquals(SyncStateIdle.INSTANCE, runBlocking { categories.createCategory("  ", null) })
        // "Tea" is used only by a product, "Snacks" is both stored and used, and the third product
        // has no category, which should add nothing.
        runBlocking {
            products.saveProduct(null, "Green Tea", "TEA-1", "", 40.0, 30.0, 1.0, "UNIT", category = "Tea")
            products.saveProduct(null, "Chips", "CHP-1", "", 20.0, 15.0, 1.0, "UNIT", category = "Snacks")
            products.saveProduct(null, "Loose item", "LSE-1", "", 5.0, 4.0, 1.0, "UNIT")
        }
        // Built on the same categories repository, so it sees the stored "Snacks" as well as the
        // products' categories.
        val edit = ProductViewModel(products, printer, graph.settingsManager, catalog, categories)
        // Stored and used categories are merged once, blanks dropped, in alphabetical order.
        awaitOnMainLooper { edit.uiState.value.takeIf { it == listOf("Snacks", "Tea") } }
    }
}
