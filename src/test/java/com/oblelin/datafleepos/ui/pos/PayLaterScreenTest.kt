/*
 * Signs in, opens the selling screen and, off the main thread, saves one product (Chai) and two
 * customers through the screen's view model repositories. It puts Chai in the cart, taps Pay later
 * and checks the picker's order. Picking a customer must lead to the receipt preview and store
 * exactly one sale, marked PAY_LATER and UNPAID and linked to that customer.
 */
package com.oblelin.datafleepos.ui.pos

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repository.awaitOnMainLooper
import app.repository.offMain
import coil.Coil
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import app.repository.findText
import app.repository.startSignedIn

/** "Pay later" on the selling screen with two customers: the picker lists them by name, and a pick completes the credit sale. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PayLaterScreenTest {
    @After
    fun release() {
        // Coil's image loader is a process-wide singleton, so it is reset here along with the
        // AndroidKeyStore provider before the next test.
        Coil.reset()
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    @Test
    fun payLaterListsBothCustomersByNameAndAPickCompletesTheCreditSale() {
        val (_, host) = startSignedIn("shop-later")
        host.navController.navigate(R.id.posFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? PosFragment }
        offMain {
            screen.viewModel.productRepository.saveProduct(null, "Chai", "", "", 2.0, 1.0, 5.0, "UNIT", category = "Drinks")
            // "zoe Park" is added before "Amir Khan" and starts lower-case, so the expected order
            // proves a case-ignoring sort by name rather than insertion order.
            screen.viewModel.customerLedgerRepository.addCustomer(null, "zoe Park", "5550102", "")
            screen.viewModel.customerLedgerRepository.addCustomer(null, "Amir Khan", "5550101", "")
        }
        // Pay later is only tapped once both customers have reached checkoutState.
        await { screen.viewModel.checkoutState.value.customers.takeIf { it.size == 2 } }
        val grid = screen.requireView().findViewById<View>(R.id.pos_product_recycler_view)
        // The text view itself may not take clicks, so the walk climbs parents to the first
        // clickable one; first throws if there is none.
        await { findText(grid, "Chai") }.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.isClickable }.performClick() }
        await { screen.viewModel.cartFlow.value.takeIf { it.isNotEmpty() } }

        screen.requireView().findViewById<View>(R.id.button_pay_later).performClick()
        // Waits until the picker's RecyclerView has bound both rows.
        val list = await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_customer_choices)?.takeIf { it.childCount == 2 } }
        // Sorted by name, case ignored.
        assertEquals(listOf("Amir Khan", "zoe Park"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.item_customer_selector_name).text.toString() })

        // Index 1 is "zoe Park" in the sorted order checked above.
        list.getChildAt(1).performClick()
        await { host.navController.currentDestination?.takeIf { it.id == R.id.receiptPreviewFragment } }
        // single fails unless the shop has exactly one sale.
        val sale = offMain { screen.viewModel.salesRepository.saleDao.getSalesForShop("shop-later") }.single()
        assertEquals(listOf("PAY_LATER", "UNPAID"), listOf(sale.paymentMode, sale.paymentStatus))
        // Maps the sale's customerId back to a name, checking the sale went to the row that was
        // tapped.
        assertEquals("zoe Park", screen.viewModel.checkoutState.value.customers.single { it.id == sale.customerId }.name)
    }
}
