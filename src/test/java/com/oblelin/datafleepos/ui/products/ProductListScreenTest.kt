/*
 * Drives the product list screen of a signed-in shop through real taps and checks the results in
 * the stored data, in a written file and in the views shown. Each test opens the screen, then
 * saves its products through the screen's own view model repository off the main thread, so the
 * list has rows to act on. All waiting goes through await, which hands awaitOnMainLooper a 300 ms
 * step and a lambda and returns the lambda's first non-null value. After each test the
 * AndroidKeyStore provider is removed from the JVM-wide Security list.
 */
package com.oblelin.datafleepos.ui.products

import app.repository.awaitOnMainLooper
import app.repository.findText
import app.repository.offMain
import app.repository.startSignedIn
import android.view.View
import android.widget.TextView
import com.oblelin.pos.R
import java.io.File
import java.security.Security
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The product list as a signed-in shop uses it: the sort button names the order, the export writes the file and says where, "+ Stock" raises a product's stock, "Restock needed" lists the low-stock products. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class ProductListScreenTest {
    @After
    fun release() {
        // Security providers are JVM-wide, so the next test class would otherwise still find this
        // one.
        Security.removeProvider("AndroidKeyStore")
    }

    /**
     * The type is non-null T, so callers use the result directly; a lambda that yields null (or
     * false through takeIf) means "not yet".
     */
    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    @Test
    fun exportingTheProductsWritesTheCsvAndTellsWhere() {
        val (_, host) = startSignedIn("shop-list")
        host.navController.navigate(R.id.productListFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? ProductListFragment }

        val saved = CompletableFuture.supplyAsync {
            // supplyAsync keeps the saved product, so its id can be read back after the quick
            // stock step.
            runBlocking { screen.viewModel.productRepository.saveProduct(null, "Basmati Rice", "", "", 4.0, 3.0, 2.0, "UNIT") }
        }
        val rice = await { saved.takeIf { it.isDone } }.get()
        // With no order picked yet, the button's label is the default name-ascending sort.
        assertEquals("Sorted By: Name asc", await { screen.view?.findViewById<MaterialButton>(R.id.product_sort_dropdown) }.text.toString())

        await { screen.view?.findViewById<View>(R.id.button_export_csv) }.performClick()
        val told = await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Exported products to ") } }
        // The path is the toast text after its prefix, so this reads the file the export actually
        // wrote.
        assertTrue(File(told.removePrefix("Exported products to ")).readText().contains("Basmati Rice"))

        // "+ Stock" on the row opens the quick stock sheet with the product; +5 and "Add stock" raise its stock.
        await { screen.view?.findViewById<View>(R.id.button_item_quick_stock) }.performClick()
        // The sheet is a child fragment of the list screen found by its tag; its view is awaited
        // because the sheet is added asynchronously.
        val sheet = await { screen.childFragmentManager.findFragmentByTag("QuickStockInwardBottomSheet")?.view }
        await { sheet.findViewById<TextView>(R.id.text_inward_product_name).text.toString().takeIf { it == "Basmati Rice" } }
        sheet.findViewById<View>(R.id.chip_qty_5).performClick()
        sheet.findViewById<View>(R.id.button_inward_confirm).performClick()
        // Saved with 2.0 in stock, plus the chip's 5, the product should read 7.0; each poll
        // reloads it through the repository in a new future.
        await {
            CompletableFuture.supplyAsync { runBlocking { screen.viewModel.productRepository.getProduct(rice.id) } }.get()
                ?.takeIf { it.stockQuantity == 7.0 }
        }
    }

    @Test
    fun restockNeededListsTheLowStockProductsWhileOthersAreInStockAndAShopWithNoStockShowsTheEmptyView() {
        val (_, host) = startSignedIn("shop-restock")
        host.navController.navigate(R.id.productListFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? ProductListFragment }
        // Only the name and stock vary between the products; price and cost stay 3.0 and 2.0.
        val save = { name: String, stock: Double ->
            offMain { screen.viewModel.productRepository.saveProduct(null, name, "", "", 3.0, 2.0, stock, "UNIT") }
        }
        // A product with 0.0 in stock is the case the empty view is checked against.
        save("Sparkling Soft Drink", 0.0)
        // With the help banner up and nothing in stock, the screen shows its empty view (not the row).
        await { screen.view?.findViewById<View>(R.id.product_empty_view)?.takeIf { it.isShown } }

        save("Apple Juice", 500.0)
        screen.requireView().findViewById<View>(R.id.button_restock_needed).performClick()
        // The 0.0-stock product must show while the 500.0 one is absent, so the filter keeps only
        // low-stock rows.
        await { findText(screen.requireView(), "Sparkling Soft Drink")?.takeIf { it.isShown && findText(screen.requireView(), "Apple Juice") == null } }
        // Once the filtered list has a row, the empty view must be hidden.
        assertTrue(!screen.requireView().findViewById<View>(R.id.product_empty_view).isShown)
    }
}
