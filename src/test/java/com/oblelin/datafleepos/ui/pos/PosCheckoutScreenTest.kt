/*
 * openPos signs in a fresh shop, opens the POS screen, saves Chai with stock 5 and taps it into
 * the cart a given number of times. The lateinit fields are set there, so each test must call it
 * before using activity, host or screen. Settings changes go through the view model's settings
 * repository off the main thread, and each check polls with await. The tests cover the
 * other-payment flow through to the receipt, a table ticket sent to the kitchen and then paid, and
 * the terminal lock with staff mode.
 */
package com.oblelin.datafleepos.ui.pos

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.pos.ui.TableGridSheet
import app.repository.awaitOnMainLooper
import app.repository.offMain
import coil.Coil
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.repository.findText
import app.repository.startSignedIn

/** The POS screen's other payment methods, table tickets and terminal lock, tapped as a signed-in shop uses them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PosCheckoutScreenTest {
    private lateinit var activity: MainActivity
    private lateinit var host: NavHostFragment
    private lateinit var screen: PosFragment

    @After
    fun release() {
        Coil.reset()
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    /**
     * Clicks the nearest clickable ancestor of view, or view itself if none is clickable.
     */
    private fun tap(view: View) = (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()

    private fun click(id: Int) = screen.requireView().findViewById<View>(id).performClick()

    /**
     * Returns the latest dialog once it is showing.
     */
    private fun dialog() = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    /**
     * Reads the current settings, applies change and saves the result in one off-main call.
     */
    private fun settings(change: (SettingsEntity) -> SettingsEntity) =
        offMain { screen.viewModel.settingsRepository.run { saveSettings(change(getSettings())) } }

    /**
     * Opens the POS screen of [shop], signed in, that sells Chai (stock 5); with [chai] taps, Chai is in the cart. Each
     * test has its own shop: the cloud store stand-in lives on in the JVM, and its realtime updates reach the next test.
     */
    private fun openPos(shop: String, chai: Int) {
        startSignedIn(shop).let { (a, h) -> activity = a; host = h }
        host.navController.navigate(R.id.posFragment)
        screen = await { host.childFragmentManager.primaryNavigationFragment as? PosFragment }
        offMain { screen.viewModel.productRepository.saveProduct(null, "Chai", "", "", 2.0, 1.0, 5.0, "UNIT", category = "Drinks") }
        val grid = screen.requireView().findViewById<View>(R.id.pos_product_recycler_view)
        // After tap n it waits for a single cart line of quantity n + 1, so chai = 2 sees 1.0 and
        // then 2.0. Taps are never sent before the previous one has landed.
        repeat(chai) { n -> tap(await { findText(grid, "Chai") }); await<Any> { screen.viewModel.cartFlow.value.singleOrNull()?.takeIf { it.quantity == n + 1.0 } } }
    }

    /**
     * First emission of the products flow; single fails unless the shop has exactly Chai.
     */
    private fun chaiStock() = offMain { screen.viewModel.productRepository.observeProducts().first().single().stockQuantity }

    @Test
    fun otherPaymentOpensTheMethodDialogAndTheChosenMethodIsOnTheReceiptWithItsQrAndPrintMessage() {
        openPos("shop-other-payment", chai = 1)
        // Sets a merchant payment QR so the receipt has QR content for the checks below.
        settings { it.copy(merchantPaymentQrContent = "https://pay.example/corner-store") }
        click(R.id.button_pay_other)
        // The screen's button opens PaymentDialogFragment in the host's child fragments. That
        // dialog's own view has a button with the same id, which picks the method.
        val methods = await { host.childFragmentManager.fragments.filterIsInstance<PaymentDialogFragment>().singleOrNull()?.view }
        methods.findViewById<View>(R.id.button_pay_other).performClick()
        await { host.navController.currentDestination?.takeIf { it.id == R.id.receiptPreviewFragment } }
        val receipt = await { host.childFragmentManager.fragments.filterIsInstance<ReceiptPreviewFragment>().singleOrNull()?.view }
        // The chosen method's name appears on the receipt.
        await { findText(receipt, "OTHER") }
        // The QR block of a sale not paid in cash or card has its label, not the layout's placeholder.
        await { receipt.findViewById<TextView>(R.id.receipt_payment_qr_label).takeIf { it.visibility == View.VISIBLE } }
            .let { assertEquals("Scan QR to pay", it.text.toString()) }

        // With no printer chosen, "Print receipt" says so.
        val shown = ShadowToast.shownToastCount()
        receipt.findViewById<View>(R.id.button_print_receipt).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > shown } }
            .let { assertEquals("Select a printer in Store Settings before printing.", it) }
    }

    @Test
    fun aTableTicketLeavesTheCartComesBackFromActiveTablesAndIsPaidOnce() {
        openPos("shop-table", chai = 2)
        click(R.id.button_send_to_kitchen)
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // A blank table name is "Table 1".
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the cart to empty and busyState to clear, so the ticket write has finished
        // before it is read.
        await { screen.viewModel.cartFlow.value.takeIf { it.isEmpty() && !screen.viewModel.busyState.value } }
        assertEquals(listOf("Table 1"), offMain { screen.viewModel.salesRepository.getTickets() }.map { it.tableId })
        // Stock drops from 5 to 3 when the two Chai go to the kitchen.
        assertEquals(3.0, chaiStock(), 0.001)

        click(R.id.button_active_tables)
        // This sheet is attached to the POS fragment's own child fragment manager, not the nav
        // host's.
        val tables = await { screen.childFragmentManager.findFragmentByTag("TableGridBottomSheet") as? TableGridSheet }
        tap(await { tables.view?.let { findText(it, "Table 1") } })
        // Opening "Table 1" puts its two Chai back in the cart as one line.
        await { screen.viewModel.cartFlow.value.singleOrNull()?.takeIf { it.productName == "Chai" && it.quantity == 2.0 } }

        click(R.id.button_pay_card)
        await { host.navController.currentDestination?.takeIf { it.id == R.id.receiptPreviewFragment } }
        val sales = offMain { screen.viewModel.salesRepository.observeSales().first() }
        // Only completed sales are checked; there must be exactly one, paid by card.
        assertEquals(listOf("CARD"), sales.filter { it.status == "COMPLETED" }.map { it.paymentMode })
        assertTrue(offMain { screen.viewModel.salesRepository.getTickets() }.isEmpty())
        // Stock stays at 3 after paying, so the two Chai are taken from stock once, not again at
        // payment.
        assertEquals(3.0, chaiStock(), 0.001)
    }

    @Test
    fun lockTerminalAsksForTheOwnerPinToUnlockLocksAgainAndIsHiddenWithoutStaffMode() {
        openPos("shop-lock", chai = 0)
        val lock = screen.requireView().findViewById<View>(R.id.button_lock_terminal)
        // With staff mode off in the new shop's settings, the lock button is GONE.
        await { lock.takeIf { it.visibility == View.GONE } }
        settings { it.copy(staffModeEnabled = true, staffPin = "1234") }
        await { lock.takeIf { it.visibility == View.VISIBLE && activity.lastNavRoute == "1234" } }

        lock.performClick()
        // The PIN dialog is captured once and reused for both entries below.
        val pin = dialog()
        // Types the code and taps save, then idles the looper so the dialog's response is applied
        // before the asserts.
        fun enter(code: String) {
            pin.findViewById<EditText>(R.id.edit_pin).setText(code)
            pin.findViewById<View>(R.id.btn_save).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enter("9999")
        // A wrong PIN keeps the dialog open and counts the attempt out of 5.
        assertEquals("Incorrect PIN (1/5 attempts).", pin.findViewById<TextView>(R.id.text_attempt_warning).text.toString())
        assertTrue(pin.isShowing)
        assertFalse(activity.isStaffModeLocked)
        enter("1234")
        assertFalse(pin.isShowing)
        assertTrue("the right PIN unlocks", activity.isStaffModeLocked)

        lock.performClick()
        await { activity.takeIf { !it.isStaffModeLocked } }
    }
}
