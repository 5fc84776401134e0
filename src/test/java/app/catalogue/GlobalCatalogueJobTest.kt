/*
 * Drives ProductSearchViewModel through CatalogueEvent and setCategory calls and reads the results
 * from two collected flows: the uiState screens and the effects. After each event,
 * awaitOnMainLooper polls every 50 ms until the latest screen matches, so each assertion sees a
 * settled state. The first test seeds its own catalogue rows into the test graph. The second reads
 * the catalogue the app itself builds, while any additions still go to the test graph's product
 * repository. The graph is closed after each test.
 */
package app.catalogue

import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import com.oblelin.datafleepos.RetailPosApp
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The global catalogue browser's jobs through ProductSearchViewModel: search, starter packs, add to store. */
@RunWith(RobolectricTestRunner::class)
class GlobalCatalogueJobTest {
    /**
     * One graph per test, keyed by its shop id; the DAO, catalogue and product repository below
     * all come from it, so seeded catalogue rows and added products share its database.
     */
    private val graph = RepositoryGraph("shop-catalogue")
    private val masterDao = graph.masterProductDao
    private val catalog = graph.globalCatalog
    private val products = graph.productRepository

    @After
    fun close() = graph.close()

    @Test
    fun aSearchedCatalogueProductIsAddedToTheStoreAndThenShownAsInStore() {
        // Tea's unit is blank, and the add step below reads it back as "UNIT", next to soap's
        // explicit "UNIT".
        val tea = MasterProductEntity("8901111111111", "Assam Tea", "Leaf", "Beverages", "", 120.0, null)
        runBlocking {
            masterDao.upsert(tea)
            masterDao.upsert(MasterProductEntity("8902222222222", "Neem Soap", "Herbal", "Personal Care", "UNIT", 35.0, null))
        }
        val vm = ProductSearchViewModel(catalog, products)
        // Both collectors start before any event, so the first Idle screen and the effect sent by
        // the add step are recorded for the waits below.
        val screens = graph.collect(vm.uiState)
        val effects = graph.collect(vm.effects)
        awaitOnMainLooper(Duration.ofMillis(50)) { screens.lastOrNull() as? CatalogueState.Idle }

        vm.onEvent(CatalogueEvent.Search("TEA"))
        // TEA matches Assam Tea whatever the letter case and does not match Neem Soap; isInStore
        // is still false because nothing has been added yet.
        val found = awaitOnMainLooper(Duration.ofMillis(50)) { screens.lastOrNull() as? CatalogueState.Success }
        assertEquals(listOf(tea to false), found.products.map { it.product to it.isInStore })

        // Added at the catalogue MRP with an opening stock of 10; the SKU is the barcode's last 8 digits.
        vm.onEvent(CatalogueEvent.AddToStore(tea))
        assertEquals(CatalogueEffect.ShowSuccess("Assam Tea added to your store"), awaitOnMainLooper(Duration.ofMillis(50)) { effects.firstOrNull() })
        val added = runBlocking { products.getProductByCode("8901111111111") }!!
        assertEquals(listOf("Assam Tea", "11111111", 120.0, 10.0, "UNIT", "Beverages"),
            listOf(added.name, added.sku, added.price, added.stockQuantity, added.measurementUnit, added.category))
        // The shown search result is refreshed after the add: its single row turns isInStore once
        // the product exists in the store.
        awaitOnMainLooper(Duration.ofMillis(50)) { (screens.lastOrNull() as? CatalogueState.Success)?.products?.singleOrNull()?.takeIf { it.isInStore } }

        // A starter pack opens its catalogue category.
        vm.onEvent(CatalogueEvent.Search(""))
        vm.onEvent(CatalogueEvent.LoadStarterPack("starter_personal care"))
        // all holds on an empty list too, so the names check below is what proves the pack
        // actually lists the soap.
        val pack = awaitOnMainLooper(Duration.ofMillis(50)) { (screens.lastOrNull() as? CatalogueState.Success)?.takeIf { s -> s.products.all { it.product.category == "Personal Care" } } }
        assertEquals(listOf("Neem Soap"), pack.products.map { it.product.name })
    }

    @Test
    fun theShippedCatalogueAnswersTheBrowsersChipsAndCategories() {
        // The app's own catalogue: Room copies master_catalog.db from the assets on first open.
        val shipped = (RuntimeEnvironment.getApplication() as RetailPosApp).component.masterCatalogRepositoryProvider.get()
        // The shipped catalogue is searched here, but the store side is still this test's product
        // repository.
        val vm = ProductSearchViewModel(shipped, products)
        val screens = graph.collect(vm.uiState)
        awaitOnMainLooper(Duration.ofMillis(50)) { screens.lastOrNull() as? CatalogueState.Idle }
        // The Groceries, Snacks and Beverages chips search for these words.
        for (word in listOf("rice", "chips", "wine")) {
            vm.onEvent(CatalogueEvent.Search(word))
            // Only a Success whose every product name contains the word, in any letter case, ends
            // the wait.
            awaitOnMainLooper(Duration.ofMillis(50)) {
                (screens.lastOrNull() as? CatalogueState.Success)?.takeIf { s -> s.products.all { it.product.name.contains(word, true) } }
            }
        }
        // Clearing the search returns the browser to Idle before category browsing starts.
        vm.onEvent(CatalogueEvent.Search(""))
        awaitOnMainLooper(Duration.ofMillis(50)) { screens.lastOrNull() as? CatalogueState.Idle }
        for (category in listOf("Groceries", "Snacks", "Beverages", "Personal Care")) {
            vm.setCategory(category)
            val listed = awaitOnMainLooper(Duration.ofMillis(50)) {
                (screens.lastOrNull() as? CatalogueState.Success)?.takeIf { s -> s.products.all { it.product.category == category } }
            }
            // The wait also accepts an empty list, so this check makes each category show at least
            // one entry.
            assertTrue(category, listed.products.isNotEmpty())
        }
    }
}
