/*
 * Handles clicks on the packing-charge dialog buttons. Kinds 0 and 1 only close it, kind 2 saves
 * the typed amount, and any other kind saves zero, always under the same setting key before
 * dismissing.
 */
package app.pos.ui

import android.view.View
import app.currency.CurrencyFormatter

internal class PackingChargeClickListener(
    private val dialog: PackingChargeSheet,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            2 -> {
                val raw = dialog.binding!!.textInput.text?.toString()
                // A null parse result is stored as 0.0, the same value the clearing branch writes.
                val parsed = CurrencyFormatter.parseAmount(raw) ?: 0.0
                dialog.viewModel.savedStateHandle["adhoc_packing_charge"] = parsed
                dialog.dismiss()
            }
            else -> {
                dialog.viewModel.savedStateHandle["adhoc_packing_charge"] = 0.0
                dialog.dismiss()
            }
        }
    }
}
