/*
 * Click listener for the stock stepper. Mode 0 subtracts one and clamps at zero; any other mode
 * adds one. Both write the result to the shared Ref.DoubleRef and back into the field.
 */
package app.catalogue

import android.view.View
import android.widget.EditText
import app.currency.CurrencyFormatter
import kotlin.jvm.internal.Ref

class StockStepListener(
    val et: EditText,
    val quantity: Ref.DoubleRef,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        when (mode) {
            // Minus button: never goes below zero
            0 -> {
                // Typed text takes precedence over the shared value, which is used only when
                // parseAmount yields null. Example: 0.4 minus one is -0.6, clamped to 0.
                val current = CurrencyFormatter.parseAmount(et.text?.toString() ?: "")
                    ?: quantity.element
                var next = current - 1.0
                if (next < 0.0) {
                    next = 0.0
                }
                quantity.element = next
                et.setText(CurrencyFormatter.formatNumber3(next, "", ""))
            }
            else -> {
                val current = CurrencyFormatter.parseAmount(et.text?.toString() ?: "")
                    ?: quantity.element
                quantity.element = current + 1.0
                et.setText(CurrencyFormatter.formatNumber3(quantity.element, "", ""))
            }
        }
    }
}
