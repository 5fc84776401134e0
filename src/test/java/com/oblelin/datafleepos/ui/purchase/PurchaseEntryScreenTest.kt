/*
 * Checks that the payment mode picked on the purchase entry screen reaches the stored purchase.
 * The test signs in, opens the screen, saves a product through the app component's repository,
 * taps the UPI button, then drives the screen's view model directly to select the product, add a
 * line and save. The stored purchase is read back by polling the purchase repository until exactly
 * one purchase exists.
 */
package com.oblelin.datafleepos.ui.purchase

import android.view.View
import app.repository.awaitOnMainLooper
import app.repository.offMain
import com.oblelin.datafleepos.RetailPosApp
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.repository.startSignedIn

/** The purchase entry screen of a signed-in shop: the mode picked on its Cash/UPI/Bank/Credit toggle is saved with the purchase. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PurchaseEntryScreenTest {
    @After
    fun release() {
        // Clears the JVM-wide AndroidKeyStore provider so later classes start without it.
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    @Test
    fun theModePickedOnTheToggleIsSavedWithThePurchase() {
        val (activity, host) = startSignedIn("shop-buy")
        val app = activity.application as RetailPosApp
        // The settings graph is entered first and the purchase entry destination is navigated to
        // from there.
        host.navController.navigate(R.id.settings_nav_graph)
        host.navController.navigate(R.id.purchaseEntryFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? PurchaseEntryFragment }
        // The product comes from the app component's repository provider rather than from the
        // screen's view model.
        val rice = offMain { app.component.productRepositoryProvider.get().saveProduct(null, "Basmati Rice", "", "", 6.0, 3.0, 4.0, "UNIT") }

        // The mode is tapped before any line is added, so the toggle's state is what savePurchase
        // later reads.
        await { screen.view?.findViewById<View>(R.id.button_mode_upi) }.performClick()
        val entry = screen.viewModel
        entry.onProductSelected(rice)
        // Both values are given as text, as the entry fields would pass them.
        entry.addLineFromEntry("20", "3")
        entry.savePurchase()
        // The first emission of an empty search is taken; singleOrNull keeps the poll going until
        // exactly one purchase is stored.
        val saved = await { offMain { entry.purchaseRepository.searchPurchases("").first() }.singleOrNull() }
        assertEquals("UPI", saved.paymentMode)
    }
}
