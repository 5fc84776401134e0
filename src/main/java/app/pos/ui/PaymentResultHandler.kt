/*
 * Handles fragment results from the payment dialogs, with kind selecting which result it reads.
 * Kind 0 reacts to the chosen payment mode, kind 1 to a QR confirmation, and any other kind to a
 * cash confirmation that carries tendered and change amounts. Most paths end in the view model's
 * confirmPayment. UPI_QR instead calls startCheckout, and a cash payment may open
 * CashPaymentDialogFragment. The handler always returns Unit.
 */
package app.pos.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import com.oblelin.datafleepos.ui.pos.PosFragment
import java.util.Locale

internal class PaymentResultHandler(
    private val fragment: PosFragment,
    private val kind: Int,
) : (String, Bundle) -> Unit {

    override fun invoke(key: String, result: Bundle) {
        when (kind) {
            // Valt betalningssätt.
            0 -> {
                // A missing mode becomes an empty string and falls to the else branch, so
                // completeSale is called with an empty mode. PaymentDialogFragment sends lower-case
                // modes (cash, card, upi_qr, later, other); they are matched in the sale's form.
                val mode = (result.getString("payment_mode") ?: "").uppercase(Locale.ROOT).let { if (it == "LATER") "PAY_LATER" else it }
                when {
                    mode == "UPI_QR" -> {
                        PosFragment.startUpiPayment(fragment)
                    }

                    mode == "CASH" -> {
                        // Kontantdialogen visas bara när det finns ett belopp att betala.
                        val currentState = fragment.viewModel.checkoutState.value
                        val storeType = currentState.settings.orderMode.trim().lowercase(Locale.ROOT)
                        // orderMode is trimmed and lowercased first, so " Self_Order " matches; in
                        // these two modes, or with a total of zero or less, payment is confirmed
                        // as CASH without the dialog.
                        val isCashOnly = storeType in listOf("self_order", "customer_billing")
                        val billTotal = currentState.totalAmount
                        if (!isCashOnly && billTotal > 0.0) {
                            val settings = currentState.settings
                            CashPaymentDialogFragment().apply {
                                // The dialog receives the bill total, the currency code and the
                                // country from settings under these keys.
                                arguments = bundleOf(
                                    "bill_total" to billTotal,
                                    "currency_code" to settings.currencyCode,
                                    "country" to settings.country,
                                )
                            }.show(fragment.parentFragmentManager, "CashPaymentDialogFragment")
                        } else {
                            fragment.viewModel.completeSale(paymentMode = "CASH")
                        }
                    }

                    else -> {
                        fragment.viewModel.completeSale(paymentMode = mode)
                    }
                }
            }

            // Bekräftad QR-betalning.
            1 -> {
                // A missing confirmed flag counts as false, and then nothing is done.
                if (result.getBoolean("confirmed", false)) {
                    fragment.viewModel.completeSale(paymentMode = "UPI_QR")
                }
            }

            // Bekräftad kontantbetalning.
            else -> {
                if (result.getBoolean("confirmed", false)) {
                    val state = fragment.viewModel.checkoutState.value
                    // confirmPayment is skipped while busyState is true or the cart is empty, so a
                    // late or repeated result does not call it again.
                    if (!fragment.viewModel.busyState.value && state.cartItems.isNotEmpty()) {
                        // A tendered amount of zero or an absent one is passed as null, while a
                        // missing change amount is passed as 0.0.
                        val tendered = result.getDouble("tendered_amount", 0.0)
                        val change = result.getDouble("change_amount", 0.0)
                        fragment.viewModel.completeSale(
                            paymentMode = "CASH",
                            tenderedAmount = tendered.takeIf { it > 0.0 },
                            changeDueAmount = change,
                        )
                    }
                }
            }
        }
    }
}
