/*
 * Handles the ad hoc delivery charge sheet's buttons, choosing the behaviour by action code.
 */
package app.pos.ui

import android.view.View
import app.currency.CurrencyFormatter

class AdhocDeliveryClickListener(
    private val sheet: AdhocDeliveryChargeBottomSheet,
    private val action: Int) : View.OnClickListener {
        /**
         * Actions 0 and 1 only close the sheet. Action 2 stores the parsed input under
         * adhoc_delivery_charge, or 0.0 when it doesn't parse. Any other code stores 0.0.
         */
        override fun onClick(v: View) {
            when (action) {
                0 -> sheet.close()
                1 -> sheet.close()
                2 -> {
                    val amount = CurrencyFormatter.parseAmount(
                        sheet.binding.adhocDeliveryChargeInput.text?.toString()
                    ) ?: 0.0
                    sheet.viewModel.value.savedState.put(amount, "adhoc_delivery_charge")
                    sheet.close()
                }
                else -> {
                    sheet.viewModel.value.savedState.put(0.0, "adhoc_delivery_charge")
                    sheet.close()
                }
            }
        }
}
