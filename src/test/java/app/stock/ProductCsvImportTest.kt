package app.stock

import android.net.Uri
import android.os.Looper
import androidx.room.Room
import app.printer.PrinterDriver
import app.remote.GlobalProductCatalog
import app.repository.DataExporter
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.RepositoryGraph
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import java.io.File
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
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The product list's CSV import (its import button's job), through ProductListViewModel on the
 * app's Room database.
 */
@RunWith(RobolectricTestRunner::class)
class ProductCsvImportTest {
    private val graph = RepositoryGraph("shop-csv")
    private val db = graph.database
    private val masterDao = Room.inMemoryDatabaseBuilder(graph.context, MasterCatalogDatabase::class.java).allowMainThreadQueries().build().masterProductDao()
    private val catalog = GlobalCatalogSyncer(masterDao, GlobalProductCatalog(null))
    private val products = ProductRepository(
        graph.context, db, db.productDao(), graph.authRepository, graph.syncScheduler, graph.logger, dagger.Lazy { catalog }, graph.scope,
    )
    private val exporter = DataExporter(
        graph.authRepository, db.productDao(), db.saleDao(), db.saleItemDao(), db.stockMovementDao(), db.customerDao(),
        db.customerLedgerDao(), db.settingsDao(), db.salePaymentDao(), db.expenseDao(), db.cashShiftDao(), db.categoryDao(), db.purchaseDao(),
    )
    private val list = ProductListViewModel(products, catalog, exporter, object : PrinterDriver {}, graph.syncScheduler)
    private val collectors = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun close() {
        collectors.cancel()
        graph.close()
    }

    private fun <T> collect(flow: Flow<T>): List<T> =
        Collections.synchronizedList(mutableListOf<T>()).also { out -> collectors.launch { flow.collect { out += it } } }

    /** Runs the main looper (view model work) until [value] gives a result. */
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
    fun aCsvImportAddsNewRowsUpdatesRowsWithAKnownBarcodeAndSkipsInactiveOnes() {
        val existing = runBlocking { products.saveProduct(null, "Sugar", "SUG-1", "111", 45.0, 38.0, 5.0, "UNIT") }
        val csv = File(graph.context.cacheDir, "products.csv").apply {
            writeText(
                "\ufeffName,Price,Stock Quantity,Barcode,Unit,Active\n" +
                    "\"Milk, 1L\",2.5,10,222,kg,\n" +
                    "Sugar,50,20,111,UNIT,true\n" +
                    "Old Soap,10,3,333,UNIT,false\n"
            )
        }
        val messages = collect(list.licenseWarning)

        list.importProductFromCsv(graph.context, Uri.fromFile(csv))
        assertEquals("Successfully imported 2 products.", await { messages.firstOrNull() })
        val milk = runBlocking { products.getProductByCode("222") }!!
        assertEquals(listOf("Milk, 1L", 2.5, 10.0, "KG"), listOf(milk.name, milk.price, milk.stockQuantity, milk.measurementUnit))
        val sugar = runBlocking { products.getProduct(existing.id) }!!
        assertEquals(50.0 to 20.0, sugar.price to sugar.stockQuantity)
        assertNull(runBlocking { products.getProductByCode("333") })
        assertEquals(2, runBlocking { db.productDao().getAllProducts("shop-csv") }.size)

        // A file without a Price column imports nothing and says why.
        csv.writeText("Name,Stock\nTea,4\n")
        list.importProductFromCsv(graph.context, Uri.fromFile(csv))
        assertEquals("CSV must contain 'Name' and 'Price' columns.", await { messages.getOrNull(1) })
        assertEquals(2, runBlocking { db.productDao().getAllProducts("shop-csv") }.size)
    }
}
