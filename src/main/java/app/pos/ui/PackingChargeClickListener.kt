/*
 * Handles clicks on the packing-charge dialog buttons. Kinds 0 and 1 only close it, kind 2 saves
 * the typed amount, and any other kind saves zero, always under the same setting key before
 * dismissing.
 */
package app.pos.ui

import android.view.View
import app.currency.CurrencyFormatter

internal class PackingChargeClickListener(
    private val dialog: PackingChargeDialog,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> dialog.dismissDialog()
            1 -> dialog.dismissDialog()
            2 -> {
                val raw = dialog.binding!!.textInput.text?.toString()
                // A null parse result is stored as 0.0, the same value the clearing branch writes.
                val parsed = CurrencyFormatter.parseAmount(raw) ?: 0.0
                dialog.viewModel.settings.setPackingCharge(
                    parsed,
                    "adhoc_packing_charge"
                )
                dialog.dismissDialog()
            }
            else -> {
                dialog.viewModel.settings.setPackingCharge(
                    0.0,
                    "adhoc_packing_charge"
                )
                dialog.dismissDialog()
            }
        }
    }
}
