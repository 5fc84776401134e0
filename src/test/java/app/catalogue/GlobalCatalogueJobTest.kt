package app.catalogue

import android.os.Looper
import androidx.room.Room
import app.remote.GlobalProductCatalog
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.RepositoryGraph
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The global catalogue browser's jobs through ProductSearchViewModel: search, starter packs, add to store. */
@RunWith(RobolectricTestRunner::class)
class GlobalCatalogueJobTest {
    private val graph = RepositoryGraph("shop-catalogue")
    private val masterDao = Room.inMemoryDatabaseBuilder(graph.context, MasterCatalogDatabase::class.java).allowMainThreadQueries().build().masterProductDao()
    private val catalog = GlobalCatalogSyncer(masterDao, GlobalProductCatalog(null))
    private val products = ProductRepository(
        graph.context, graph.database, graph.database.productDao(), graph.authRepository, graph.syncScheduler, graph.logger,
        dagger.Lazy { catalog }, graph.scope,
    )
    private val collectors = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun close() {
        collectors.cancel()
        graph.close()
    }

    private fun <T> collect(flow: Flow<T>): List<T> =
        Collections.synchronizedList(mutableListOf<T>()).also { out -> collectors.launch { flow.collect { out += it } } }

    /** Runs the main looper (view model work, the search delay) until [value] gives a result. */
    private fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    @Test
    fun aSearchedCatalogueProductIsAddedToTheStoreAndThenShownAsInStore() {
        val tea = MasterProductEntity("8901111111111", "Assam Tea", "Leaf", "Beverages", "", 120.0, null)
        runBlocking {
            masterDao.upsert(tea)
            masterDao.upsert(MasterProductEntity("8902222222222", "Neem Soap", "Herbal", "Personal Care", "UNIT", 35.0, null))
        }
        val vm = ProductSearchViewModel(catalog, products)
        val screens = collect(vm.uiState)
        val effects = collect(vm.effects)
        await { screens.lastOrNull() as? CatalogueState.Idle }

        vm.onEvent(CatalogueEvent.Search("TEA"))
        val found = await { screens.lastOrNull() as? CatalogueState.Success }
        assertEquals(listOf(tea to false), found.products.map { it.product to it.isInStore })

        // Added at the catalogue MRP with an opening stock of 10; the SKU is the barcode's last 8 digits.
        vm.onEvent(CatalogueEvent.AddToStore(tea))
        assertEquals(CatalogueEffect.ShowSuccess("Assam Tea added to your store"), await { effects.firstOrNull() })
        val added = runBlocking { products.getProductByCode("8901111111111") }!!
        assertEquals(listOf("Assam Tea", "11111111", 120.0, 10.0, "UNIT", "Beverages"),
            listOf(added.name, added.sku, added.price, added.stockQuantity, added.measurementUnit, added.category))
        await { (screens.lastOrNull() as? CatalogueState.Success)?.products?.singleOrNull()?.takeIf { it.isInStore } }

        // A starter pack opens its catalogue category.
        vm.onEvent(CatalogueEvent.Search(""))
        vm.onEvent(CatalogueEvent.LoadStarterPack("starter_personal care"))
        val pack = await { (screens.lastOrNull() as? CatalogueState.Success)?.takeIf { s -> s.products.all { it.product.category == "Personal Care" } } }
        assertEquals(listOf("Neem Soap"), pack.products.map { it.product.name })
    }
}
