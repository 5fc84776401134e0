/*
 * Handles the ad hoc delivery charge sheet's buttons, choosing the behaviour by action code.
 */
package app.pos.ui

import android.view.View
import app.currency.CurrencyFormatter

class AdhocDeliveryClickListener(
    private val sheet: DeliveryChargeBottomSheet,
    private val action: Int) : View.OnClickListener {
        /**
         * Actions 0 and 1 only close the sheet. Action 2 stores the parsed input under
         * adhoc_delivery_charge, or 0.0 when it doesn't parse. Any other code stores 0.0.
         */
        override fun onClick(v: View) {
            when (action) {
                0 -> sheet.dismiss()
                1 -> sheet.dismiss()
                2 -> {
                    val amount = CurrencyFormatter.parseAmount(
                        sheet.binding.inputAmount.text?.toString()
                    ) ?: 0.0
                    sheet.viewModel.value.savedStateHandle["adhoc_delivery_charge"] = amount
                    sheet.dismiss()
                }
                else -> {
                    sheet.viewModel.value.savedStateHandle["adhoc_delivery_charge"] = 0.0
                    sheet.dismiss()
                }
            }
        }
}
