/*
 * Steps a shared quantity by one on each click and redraws it. The decrement branch acts only
 * while the value is above 1.0, and the increment branch has no upper bound. Both branches then
 * refresh the add button label through PosFragment.
 */
package app.pos.ui

import android.view.View
import android.widget.TextView
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.Locale
import kotlin.jvm.internal.Ref

// kind 0 decrements the quantity (never below 1), any other kind increments it
internal class QuantityStepperListener(
    private val quantityHolder: Ref.DoubleRef,
    private val quantityView: TextView,
    private val quantityInput: TextInputEditText,
    private val stepButton: MaterialButton,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            // At exactly 1.0 or below, the click changes nothing, including the label.
            if (quantityHolder.element > 1.0) {
                quantityHolder.element -= 1.0
                // Whole values drop the decimals and fractional ones keep one digit, so 3.0 shows
                // as 3 and 2.5 as 2.5. Locale.US keeps the dot as separator whatever the device
                // locale.
                val qtyDisplay = if (quantityHolder.element == quantityHolder.element.toLong().toDouble()) {
                    quantityHolder.element.toLong().toString()
                } else {
                    String.format(Locale.US, "%.1f", quantityHolder.element)
                }
                quantityView.text = qtyDisplay
                PosFragment.updateAddButton(quantityInput, quantityHolder, stepButton)
            }
            return
        }
        quantityHolder.element += 1.0
        val qtyDisplay = if (quantityHolder.element == quantityHolder.element.toLong().toDouble()) {
            quantityHolder.element.toLong().toString()
        } else {
            String.format(Locale.US, "%.1f", quantityHolder.element)
        }
        quantityView.text = qtyDisplay
        PosFragment.updateAddButton(quantityInput, quantityHolder, stepButton)
    }
}
