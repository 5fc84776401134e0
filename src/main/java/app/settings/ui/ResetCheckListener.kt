/*
 * Reacts to a change in any of the three reset-category checkboxes by calling
 * PrivacyDataFragment.updateCategoryViews with the whole set of cards, checkboxes, counter,
 * select-all button, confirmation field and delete button. The new state is read from the
 * checkboxes themselves, not from isChecked, so every change recomputes the dialog from all three
 * current selections.
 */
package app.settings.ui

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

class ResetCheckListener(val productsCard: LinearLayout, val productsCheck: MaterialCheckBox, val salesCard: LinearLayout, val salesCheck: MaterialCheckBox, val customersCard: LinearLayout, val customersCheck: MaterialCheckBox, val categoryCounter: TextView, val fragment: PrivacyDataFragment, val selectAllButton: TextView, val confirmInput: EditText, val deleteButton: MaterialButton, val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Every branch makes the same call with the same arguments, so the mode value does not
        // change the outcome; a change to any category box refreshes all views alike.
        when (mode) {
            0 -> PrivacyDataFragment.updateCategoryViews(
                confirmInput, productsCard, salesCard, customersCard, categoryCounter, selectAllButton, fragment, deleteButton, productsCheck, salesCheck, customersCheck
            )
            1 -> PrivacyDataFragment.updateCategoryViews(
                confirmInput, productsCard, salesCard, customersCard, categoryCounter, selectAllButton, fragment, deleteButton, productsCheck, salesCheck, customersCheck
            )
            else -> PrivacyDataFragment.updateCategoryViews(
                confirmInput, productsCard, salesCard, customersCard, categoryCounter, selectAllButton, fragment, deleteButton, productsCheck, salesCheck, customersCheck
            )
        }
    }
}
