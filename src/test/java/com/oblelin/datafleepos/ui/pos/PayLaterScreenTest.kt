package com.oblelin.datafleepos.ui.pos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import app.repository.awaitOnMainLooper
import app.repository.offMain
import coil.Coil
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** "Pay later" on the selling screen with two customers: the picker lists them by name, and a pick completes the credit sale. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PayLaterScreenTest {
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

    @Test
    fun payLaterListsBothCustomersByNameAndAPickCompletesTheCreditSale() {
        AndroidKeyStoreStandIn.install()
        offMain { PurchaseSyncStore(RuntimeEnvironment.getApplication()).saveProduct(ShopInfo("user-pos", "owner@example.com", "shop-later", "CODE1")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.posFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? PosFragment }
        offMain {
            screen.viewModel.productRepository.saveProduct(null, "Chai", "", "", 2.0, 1.0, 5.0, "UNIT", category = "Drinks")
            screen.viewModel.customerLedgerRepository.addCustomer(null, "zoe Park", "5550102", "")
            screen.viewModel.customerLedgerRepository.addCustomer(null, "Amir Khan", "5550101", "")
        }
        await { screen.viewModel.checkoutState.value.customers.takeIf { it.size == 2 } }
        val grid = screen.requireView().findViewById<View>(R.id.pos_product_recycler_view)
        await { find(grid, "Chai") }.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.isClickable }.performClick() }
        await { screen.viewModel.cartFlow.value.takeIf { it.isNotEmpty() } }

        screen.requireView().findViewById<View>(R.id.button_pay_later).performClick()
        val list = await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_customer_choices)?.takeIf { it.childCount == 2 } }
        // Sorted by name, case ignored.
        assertEquals(listOf("Amir Khan", "zoe Park"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.item_customer_selector_name).text.toString() })

        list.getChildAt(1).performClick()
        await { host.navController.currentDestination?.takeIf { it.id == R.id.receiptPreviewFragment } }
        val sale = offMain { screen.viewModel.salesRepository.saleDao.getSalesForShop("shop-later") }.single()
        assertEquals(listOf("PAY_LATER", "UNPAID"), listOf(sale.paymentMode, sale.paymentStatus))
        assertEquals("zoe Park", screen.viewModel.checkoutState.value.customers.single { it.id == sale.customerId }.name)
    }
}
