package com.oblelin.datafleepos.ui.pos

import android.os.Looper
import app.repository.awaitOnMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import coil.Coil
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The selling screen as a signed-in shop uses it: taps on the product grid, the cart (which stays open) and the category panel, a refused line's message, a sale's receipt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PosScreenTest {
    /** Coil's shared loader (made with this test's cache dir; the category panel loads pictures) and the key store stand-in live on in the JVM. */
    @After
    fun release() {
        Coil.reset()
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(view: View) = (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()

    @Test
    fun tapsAddToTheCartAProductOutOfStockIsRefusedWithAMessageAndASaleOpensItsReceipt() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        val session = CompletableFuture.runAsync {
            runBlocking { PurchaseSyncStore(app).saveProduct(ShopInfo("user-pos", "owner@example.com", "shop-pos", "CODE1")) }
        }
        await { session.takeIf { it.isDone } }.get()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first screens hand over as on a device (the splash moves on after its delay).
        repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.posFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? PosFragment }
        val saved = CompletableFuture.runAsync {
            runBlocking {
                screen.viewModel.productRepository.saveProduct(null, "Samosa", "", "", 1.5, 1.0, 0.0, "UNIT", category = "Snacks")
                screen.viewModel.productRepository.saveProduct(null, "Chai", "", "", 2.0, 1.0, 5.0, "UNIT", category = "Drinks")
                screen.viewModel.categoryRepository.autoSeedCategories()
            }
        }
        await { saved.takeIf { it.isDone } }.get()
        val grid = screen.requireView().findViewById<View>(R.id.pos_product_recycler_view)
        // The category panel has its rows (and the grid its products) before the first tap.
        await { find(screen.requireView().findViewById(R.id.recycler_category_drawer), "Drinks") }
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }

        tap(await { find(grid, "Chai") })
        await { screen.viewModel.cartFlow.value.takeIf { it.isNotEmpty() } }
        tap(await { find(grid, "Chai") })
        await { screen.viewModel.cartFlow.value.singleOrNull()?.takeIf { it.quantity == 2.0 } }

        // The cart panel's "+" adds one more to the line.
        screen.requireView().findViewById<View>(R.id.pos_sticky_cart_card).performClick()
        await { screen.requireView().findViewById<ViewGroup>(R.id.pos_cart_recycler_view).findViewById<View>(R.id.button_increase_cart_item) }.performClick()
        await { screen.viewModel.cartFlow.value.singleOrNull()?.takeIf { it.quantity == 3.0 } }
        // The cart panel stays open after a quantity change.
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.pos_cart_panel).visibility)

        tap(await { find(grid, "Samosa") })
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Not enough stock for Samosa" } }
        assertEquals(listOf("Chai" to 3.0), screen.viewModel.cartFlow.value.map { it.productName to it.quantity })

        // The category panel lists the shop's categories; a tap on one leaves only its products in the grid.
        tap(await { find(screen.requireView().findViewById(R.id.recycler_category_drawer), "Drinks") })
        await { find(grid, "Chai")?.takeIf { find(grid, "Samosa") == null } }

        // A card sale completes at once and opens its receipt.
        screen.requireView().findViewById<View>(R.id.button_pay_card).performClick()
        await { host.navController.currentDestination?.takeIf { it.id == R.id.receiptPreviewFragment } }
    }
}
