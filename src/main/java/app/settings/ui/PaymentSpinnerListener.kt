/*
 * Refreshes the payment hint views whenever the spinner selection changes.
 */
package app.settings.ui

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

/**
 * Pairs the selected spinner item with the current value in the shared ref and passes both, with
 * the hint views, to the fragment's updatePaymentHints.
 */
class PaymentSpinnerListener(
    private val items: List<*>,
    private val selectedValue: Ref.ObjectRef<*>,
    private val titleView: TextView,
    private val titleLayout: TextInputLayout,
    private val valueInput: EditText,
    private val valueLayout: TextInputLayout,
    private val hintView: TextView,
    private val summaryView: TextView
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position outside the list gives null from getOrNull, which becomes an empty string.
        val item = items.getOrNull(position) as String? ?: ""
        // The ref is read at selection time, so changes made to it after this listener was created
        // are seen.
        val value = selectedValue.element as String
        PaymentSetupFragment.updatePaymentHints(
            titleView, titleLayout, valueInput, valueLayout,
            hintView, summaryView, value, item
        )
    }

    /**
     * Clearing the selection leaves the hints as they were.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
