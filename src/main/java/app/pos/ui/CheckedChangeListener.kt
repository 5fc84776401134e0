/*
 * Handles checked changes for two unrelated switches, chosen by kind. Kind 0 switches a weight
 * quantity field between kilograms and grams. Any other kind updates a cloud-status icon and label
 * using strings from PrivacyDataFragment. The three constructor values are cast to the types the
 * chosen case needs.
 */
package app.pos.ui

import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.currency.CurrencyFormatter
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

class CheckedChangeListener(
    val target: View,
    val holder: Any,
    val layout: Any,
    val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (kind == 0) {
            val qtyView = target as TextInputEditText
            val toggleState = holder as Ref.BooleanRef
            val parentCard = layout as TextInputLayout
            val currentQty = CurrencyFormatter.parseAmount(qtyView.text?.toString())
            // An empty or unparsable field skips the conversion, but the suffix and the BooleanRef
            // still switch.
            if (currentQty != null) {
                // Convert the entered quantity between kilograms and grams
                val newQty =
                    if (isChecked) currentQty * 1000.0
                    else Math.rint((currentQty / 1000.0) * 1000.0) / 1000.0
                // Checked means grams, so 1.5 becomes 1500; unchecked rounds the grams to a whole
                // number and divides by 1000, so 1500.4 becomes 1.5.
                qtyView.setText(PaymentUtils.formatDecimalAmount(newQty))
            }
            // The BooleanRef carries the grams state out of this listener and is set after the
            // text has been converted.
            toggleState.element = isChecked
            val suffix = if (isChecked) "g" else "kg"
            parentCard.setSuffixText(suffix)
        } else {
            val iconView = target as ImageView
            val statusLabel = holder as TextView
            val dataFragment = layout as PrivacyDataFragment
            if (isChecked) {
                iconView.setImageResource(R.drawable.ic_cloud_check)
                iconView.setColorFilter(Color.parseColor("#16A34A"))
                statusLabel.setText(dataFragment.getString(R.string.reset_cloud_enabled_desc))
            } else {
                iconView.setImageResource(R.drawable.ic_cloud_off)
                iconView.setColorFilter(Color.parseColor("#D97706"))
                statusLabel.setText(dataFragment.getString(R.string.reset_cloud_disabled_desc))
            }
        }
    }
}
