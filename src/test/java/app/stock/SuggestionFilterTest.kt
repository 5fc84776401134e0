/*
 * Runs the android.widget.Filter of two dropdown adapters under Robolectric, with a plain
 * Application as the app. A Filter does its filtering on a worker thread and publishes the results
 * through the main looper, so the run helper starts the filter and keeps draining the main looper
 * until the completion callback fires. The first test covers ProductSuggestionAdapter's search on
 * name, barcode and SKU; the second covers FilterableArrayAdapter's category list with its
 * management entry.
 */
package app.stock

import android.app.Application
import android.os.Looper
import android.widget.Filter
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import purchase.ProductSuggestionAdapter

/**
 * The dropdown suggestions of the product screens: the purchase entry's product picker and the
 * product form's category list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SuggestionFilterTest {

    /**
     * Only id, name, SKU and barcode vary, since those are the fields the search compares.
     */
    private fun product(id: String, name: String, sku: String, barcode: String) = ProductEntity(
        id = id, shopId = "S1", name = name, sku = sku, barcode = barcode, price = 10.0, stockQuantity = 5.0,
        measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 0L, updatedAt = 0L, syncStatus = "PENDING"
    )

    /** Runs the filter as the dropdown does (worker thread, then the main looper) and waits for it. */
    private fun Filter.run(text: String?) {
        // Set by the FilterListener, which is posted to the main looper, so it can only flip while
        // idle() is running.
        var done = false
        filter(text) { done = true }
        // Gives up after 5 seconds; the assert below then reports the filter as unfinished.
        val deadline = System.currentTimeMillis() + 5_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Short pause so the worker thread can finish before the looper is drained again.
            Thread.sleep(5)
        }
        assert(done) { "filter did not finish" }
    }

    @Test
    fun purchaseProductSearchMatchesNameBarcodeOrSkuIgnoringCase() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = ProductSuggestionAdapter(context, R.layout.item_spinner_dropdown)
        val tea = product("p1", "Green Tea 250g", "TEA-250", "8901234567890")
        val rice = product("p2", "Basmati Rice", "RICE-1KG", "8909876543210")
        adapter.setProducts(listOf(tea, rice))

        // Lower-case "green" matches "Green Tea 250g", so case is ignored on the name.
        adapter.filter.run("green")
        assertEquals(listOf(tea), adapter.filteredProducts)
        // A partial barcode: "890987" appears only in rice's 8909876543210, not in tea's
        // 8901234567890.
        adapter.filter.run("890987")
        assertEquals(listOf(rice), adapter.filteredProducts)
        // The spaces around the text are dropped and case is ignored against the SKU "RICE-1KG".
        adapter.filter.run(" rice-1kg ")
        assertEquals(listOf(rice), adapter.filteredProducts)
        adapter.filter.run("coffee")
        assertEquals(emptyList<ProductEntity>(), adapter.filteredProducts)
        // Empty text restores every product in the order setProducts gave.
        adapter.filter.run("")
        assertEquals(listOf(tea, rice), adapter.filteredProducts)
        // A picked suggestion puts the product's name into the field.
        assertEquals("Basmati Rice", adapter.filter.convertResultToString(rice).toString())
    }

    @Test
    fun categoryListFiltersByTextButAlwaysOffersCategoryManagement() {
        val context = RuntimeEnvironment.getApplication()
        // Starts empty; allItems is the list the filter searches, while addAll fills what the
        // adapter currently shows, so both get the same names.
        val adapter = FilterableArrayAdapter(context, ArrayList())
        val names = listOf("Beverages", "Grocery", "Snacks", "+ Manage Categories...")
        adapter.allItems.addAll(names)
        adapter.addAll(names)

        // "SNA" matches only "Snacks", yet the management entry is kept at the end although it
        // does not contain the text.
        adapter.filter.run("SNA")
        assertEquals(listOf("Snacks", "+ Manage Categories..."), (0 until adapter.count).map { adapter.getItem(it) })
        // Whitespace-only text counts as no filter and brings back all four entries in their
        // order.
        adapter.filter.run("  ")
        assertEquals(names, (0 until adapter.count).map { adapter.getItem(it) })
    }
}
