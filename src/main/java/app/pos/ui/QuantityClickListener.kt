/*
 * On click, writes a fixed quantity into a charge sheet's text input. Mode 0 targets a
 * DeliveryChargeBottomSheet and any other mode a PackingChargeSheet.
 */
package app.pos.ui

import android.view.View
import app.ui.BaseBottomSheetFragment

class QuantityClickListener(
    private val fragment: BaseBottomSheetFragment,
    private val quantity: Int,
    private val mode: Int,
) : View.OnClickListener{
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The cast throws if the fragment does not match the mode, and the !! throws if
                // the binding is null.
                val binding = (fragment as DeliveryChargeBottomSheet).binding
                binding!!.inputAmount.setText(quantity.toString())
            }

            else -> {
                val binding = (fragment as PackingChargeSheet).binding
                binding!!.textInput.setText(quantity.toString())
            }
        }
    }
}
