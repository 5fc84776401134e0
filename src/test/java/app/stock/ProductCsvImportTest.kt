/*
 * Runs ProductListViewModel's CSV import against a repository graph with its own Room database and
 * reads the results back through the product repository. The import's result text comes through
 * the licenseWarning flow, which is collected into a list and polled on the main looper. One file
 * exercises the adding, updating and skipping of rows. A second file, without a Price column,
 * checks that nothing is imported and the reason is reported.
 */
package app.stock

import android.net.Uri
import app.printer.PrinterDriver
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The product list's CSV import (its import button's job), through ProductListViewModel on the
 * app's Room database.
 */
@RunWith(RobolectricTestRunner::class)
class ProductCsvImportTest {
    private val graph = RepositoryGraph("shop-csv")
    private val db = graph.database
    private val catalog = graph.globalCatalog
    private val products = graph.productRepository
    private val exporter = graph.dataExporter
    /**
     * An empty PrinterDriver object, so no printing is needed for importing.
     */
    private val list = ProductListViewModel(products, catalog, exporter, object : PrinterDriver {}, graph.syncScheduler)

    @After
    fun close() = graph.close()

    @Test
    fun aCsvImportAddsNewRowsUpdatesRowsWithAKnownBarcodeAndSkipsInactiveOnes() {
        // Sugar already exists with barcode 111, so the CSV row with that barcode must update it
        // instead of adding a copy.
        val existing = runBlocking { products.saveProduct(null, "Sugar", "SUG-1", "111", 45.0, 38.0, 5.0, "UNIT") }
        val csv = File(graph.context.cacheDir, "products.csv").apply {
            // The text starts with a byte-order mark, and the quoted name contains a comma. Milk's
            // Active field is empty and its unit is lower-case, yet the assertions expect Milk
            // imported with unit KG.
            writeText(
                "\ufeffName,Price,Stock Quantity,Barcode,Unit,Active\n" +
                    "\"Milk, 1L\",2.5,10,222,kg,\n" +
                    "Sugar,50,20,111,UNIT,true\n" +
                    "Old Soap,10,3,333,UNIT,false\n"
            )
        }
        // Import results are collected from licenseWarning, one entry per import.
        val messages = graph.collect(list.licenseWarning)

        list.importProductFromCsv(graph.context, Uri.fromFile(csv))
        // "2 products" counts the new Milk row and the updated Sugar row; the inactive soap row is
        // not counted.
        assertEquals("Successfully imported 2 products.", awaitOnMainLooper(Duration.ofMillis(50)) { messages.firstOrNull() })
        val milk = runBlocking { products.getProductByCode("222") }!!
        // The quoted field stays whole as "Milk, 1L", and the numbers become doubles.
        assertEquals(listOf("Milk, 1L", 2.5, 10.0, "KG"), listOf(milk.name, milk.price, milk.stockQuantity, milk.measurementUnit))
        val sugar = runBlocking { products.getProduct(existing.id) }!!
        assertEquals(50.0 to 20.0, sugar.price to sugar.stockQuantity)
        // The row marked false creates no product.
        assertNull(runBlocking { products.getProductByCode("333") })
        // Two rows in total: Sugar was updated in place, not duplicated.
        assertEquals(2, runBlocking { db.productDao().getAllProducts("shop-csv") }.size)

        // A file without a Price column imports nothing and says why.
        csv.writeText("Name,Stock\nTea,4\n")
        list.importProductFromCsv(graph.context, Uri.fromFile(csv))
        // The second import's message is the list's second entry.
        assertEquals("CSV must contain 'Name' and 'Price' columns.", awaitOnMainLooper(Duration.ofMillis(50)) { messages.getOrNull(1) })
        // The rejected file leaves the product count at two.
        assertEquals(2, runBlocking { db.productDao().getAllProducts("shop-csv") }.size)
    }
}
