/*
 * Shows the POS sheets inside a real MainActivity under Robolectric, stepping the main looper
 * after each action. One test shows MerchantQrPaymentFragment with an amount and sale id, presses
 * confirm, and reads the boolean the dialog posts under its request key. The other opens the
 * custom item sheet through PosActionClickListener on a PosFragment held at CREATED. It then
 * checks the price validation and the cart line that a valid entry adds, with quantity and paise
 * price.
 */
package app.pos.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The POS screen's sheets on the app's own graph: the custom item (PosActionClickListener 2, ActionClickListener kind 1) and the merchant QR payment dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PosSheetsTest {
    /**
     * The activity is created, started and resumed once for each test instance.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun confirmingTheMerchantQrPaymentPostsTheResultThePosScreenCompletesTheSaleOn() {
        // Lets the activity's startup work finish before any dialog is shown.
        shadowOf(Looper.getMainLooper()).idle()
        var confirmed: Boolean? = null
        // Registers the result listener before the dialog is shown, so the posted result is
        // received.
        activity.supportFragmentManager.setFragmentResultListener("merchant_qr_payment_request", activity) { _, result -> confirmed = result.getBoolean("confirmed") }
        val dialog = MerchantQrPaymentFragment()
        dialog.arguments = android.os.Bundle().apply { putDouble("amount", 12.5); putString("sale_id", "draft-1"); putString("receipt_number", "Draft") }
        dialog.show(activity.supportFragmentManager, "MerchantQrPaymentDialog")
        shadowOf(Looper.getMainLooper()).idle()

        // Clicks the confirm button inside the dialog's own view.
        dialog.requireView().findViewById<View>(R.id.button_confirm_merchant_qr_payment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, confirmed)
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun theSheetRefusesANonPositivePriceThenAddsTheTypedItemAtItsQuantity() {
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = PosFragment()
        // The fragment has no container and is capped at CREATED. That is enough for its view
        // model and the sheet it opens.
        activity.supportFragmentManager.beginTransaction().add(fragment, "pos")
            .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow()

        PosActionClickListener(fragment, 2).onClick(View(activity))
        // The sheet is a bottom-sheet dialog, found as the most recent dialog shown.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val price = sheet.findViewById<TextView>(R.id.input_custom_price)!!
        val add = sheet.findViewById<View>(R.id.btn_custom_add)!!
        sheet.findViewById<TextView>(R.id.input_custom_name)!!.text = "Chai"

        price.text = "0"
        add.performClick()
        // A zero price shows the error on the price field and adds nothing.
        assertEquals("Please enter a valid price", sheet.findViewById<TextInputLayout>(R.id.layout_custom_price)!!.error)
        assertTrue(sheet.isShowing)
        assertTrue(fragment.viewModel.cartFlow.value.isEmpty())

        price.text = "12.5"
        // One increase raises the quantity from 1 to 2.
        sheet.findViewById<View>(R.id.btn_qty_increase)!!.performClick()
        add.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val line = fragment.viewModel.cartFlow.value.single()
        assertEquals("Chai", line.productName)
        assertEquals(12.5, line.unitPrice, 0.0)
        // 12.5 is stored as 1,250 paise alongside the decimal price.
        assertEquals(1250L, line.unitPricePaise)
        assertEquals(2.0, line.quantity, 0.0)
        // A valid add closes the sheet.
        assertFalse(sheet.isShowing)
    }
}
