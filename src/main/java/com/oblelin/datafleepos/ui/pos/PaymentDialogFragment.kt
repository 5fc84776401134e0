/*
 * Shows a payment-method picker dialog and returns the chosen mode through the fragment result API
 * under the "payment_request" key. Each button sends a fixed mode string and then closes the
 * dialog. After the view is built, stored settings are read in a coroutine. When a gateway map is
 * present, buttons are hidden according to which gateways are switched off; without that map,
 * every button stays visible.
 */
package com.oblelin.datafleepos.ui.pos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.activitytasks.HiltDialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.repository.SettingsManager

@AndroidEntryPoint
class PaymentDialogFragment : HiltDialogFragment() {

    /**
     * This gives the dialog the Material 3 alert dialog overlay style.
     */
    override fun getTheme(): Int {
        return R.style.ThemeOverlay_Material3_MaterialAlertDialog
    }

    @Inject lateinit var paymentRepository: SettingsManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cashButton = view.findViewById<View>(R.id.button_pay_cash)
        val cardButton = view.findViewById<View>(R.id.button_pay_card)
        val upiQrButton = view.findViewById<View>(R.id.button_pay_upi_qr)
        val payLaterButton = view.findViewById<View>(R.id.button_pay_later)
        val otherButton = view.findViewById<View>(R.id.button_pay_other)

        cashButton?.setOnClickListener { sendPaymentResult("cash") }
        cardButton?.setOnClickListener { sendPaymentResult("card") }
        upiQrButton?.setOnClickListener { sendPaymentResult("upi_qr") }
        payLaterButton?.setOnClickListener { sendPaymentResult("later") }
        otherButton?.setOnClickListener { sendPaymentResult("other") }

        // This runs after the click listeners are set, so buttons can be tapped before the
        // settings arrive and may disappear a moment later.
        lifecycleScope.launch {
            // No stored settings hold gateway switches, so there is no gateway map to read.
            val gateways: Map<String, Boolean>? = null
            // If the settings, the metadata or the gateway map is null, all five buttons stay
            // visible.
            if (gateways != null) {
                // Buttons served by each gateway
                val gatewayButtonMap = mapOf(
                    "oblelin_pay" to listOf(cardButton),
                    "vendor_direct" to listOf(cashButton, cardButton)
                )

                // Hide buttons whose gateway is disabled
                gatewayButtonMap.forEach { (gatewayKey, buttons) ->
                    if (gateways[gatewayKey] == false) {
                        // Only an explicit false hides a button; a gateway missing from the map
                        // counts as enabled. A button listed under several gateways is hidden if
                        // any of them is off. For example, with oblelin_pay on and vendor_direct
                        // off, card and cash are both still hidden.
                        buttons.forEach { it?.visibility = View.GONE }
                    }
                }

                // Pay Later is always hidden
                payLaterButton?.visibility = View.GONE

                // Hide UPI QR when no gateway is enabled
                if (gateways["razorpay"] == false && gateways["oblelin_pay"] == false && gateways["vendor_direct"] == false) {
                    // UPI QR is hidden only when all three gateways are explicitly false. If any
                    // of the keys is missing, it stays visible.
                    upiQrButton?.visibility = View.GONE
                }
            }
        }
    }

    // Returns the chosen payment mode to the caller and closes the dialog
    fun sendPaymentResult(paymentMode: String) {
        // The caller reads "payment_mode" from this bundle. The value is one of cash, card,
        // upi_qr, later or other.
        setFragmentResult("payment_request", bundleOf("payment_mode" to paymentMode))
        dismiss()
    }
}
