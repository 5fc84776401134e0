/*
 * Runs the privacy-and-data screen. A telemetry switch mirrors the view model's flag, and Save
 * writes the switch back and leaves the screen. A separate row opens master-data reset. A static
 * helper redraws a three-category delete panel from its checkboxes and a typed confirmation word.
 * That helper keeps no state and reads only the views' current values, so it has to run again
 * after every checkbox or text change for the backgrounds, labels and delete button to stay
 * consistent.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.settings.ui.ResetDataClickListener
import app.settings.ui.SettingsViewModel
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import dagger.hilt.android.AndroidEntryPoint
import androidx.appcompat.app.AlertDialog as ChoiceDialog
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PrivacyDataFragment : HiltFragment(R.layout.fragment_privacy_data) {

    /**
     * viewModels() scopes this instance to the fragment, separate from the activity-scoped one
     * that SettingsFragment obtains.
     */
    val viewModel: SettingsViewModel by viewModels()

    var consentDialog: ChoiceDialog? = null

    companion object {
        /**
         * Every output is derived again from the three checkboxes and the confirmation field on
         * each call. The fragment is used only to resolve string resources, so it must be attached
         * when this runs, because getString needs its context.
         */
        @JvmStatic
        fun updateCategoryViews(
            editTextConfirmation: EditText,
            categoryStore: LinearLayout,
            categoryProducts: LinearLayout,
            categoryAppData: LinearLayout,
            selectedCountText: TextView,
            clearSelectionText: TextView,
            fragment: PrivacyDataFragment,
            buttonDeleteAppBackup: MaterialButton,
            checkBoxStore: MaterialCheckBox,
            checkBoxProducts: MaterialCheckBox,
            checkBoxAppData: MaterialCheckBox
        ) {
            // Update background based on checked state
            categoryAppData.setBackgroundResource(
                if (checkBoxAppData.isChecked) R.drawable.bg_card_category_selected
                else R.drawable.bg_card_category_unselected
            )
            categoryProducts.setBackgroundResource(
                if (checkBoxProducts.isChecked) R.drawable.bg_card_category_selected
                else R.drawable.bg_card_category_unselected
            )
            categoryStore.setBackgroundResource(
                if (checkBoxStore.isChecked) R.drawable.bg_card_category_selected
                else R.drawable.bg_card_category_unselected
            )

            // Update selected count
            val count = listOf(checkBoxStore.isChecked, checkBoxProducts.isChecked, checkBoxAppData.isChecked).count { it }
            // For example, if store and app data are checked, count is 2 and the label comes from
            // category_selected_count formatted with 2. Zero uses fixed text rather than a
            // resource.
            selectedCountText.text = when (count) {
                0 -> "0 categories selected"
                1 -> fragment.getString(R.string.category_selected_single)
                else -> fragment.getString(R.string.category_selected_count, count)
            }

            // Update Clear/Select All
            clearSelectionText.text = if (count == 3) fragment.getString(R.string.action_deselect_all) else fragment.getString(R.string.action_select_all)

            // Update Delete button text & state
            val confirmText = editTextConfirmation.text?.toString()?.trim()?.equals("DELETE", ignoreCase = true) == true
            // Both conditions must hold. The text is trimmed and compared without case, so "
            // delete " confirms, and null text counts as not confirmed. Even a correct word leaves
            // the button disabled while no category is checked.
            buttonDeleteAppBackup.isEnabled = confirmText && count > 0
            // A count of 3 takes the "delete all" string, 1 or 2 take the per-count string, and 0
            // shows fixed text telling the user to pick a category.
            buttonDeleteAppBackup.text = when {
                count == 0 -> "Select Category"
                count == 3 -> fragment.getString(R.string.action_delete_all, 3)
                else -> fragment.getString(R.string.action_delete_selected_count, count)
            }
            // The field's highlight follows only the typed word, whatever the checkbox count, so
            // the user sees confirmation even before choosing categories.
            editTextConfirmation.setBackgroundResource(
                if (confirmText) R.drawable.bg_reset_input_active
                else R.drawable.bg_reset_input_normal
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        val switchTelemetry = view.findViewById<SwitchCompat>(R.id.switch_telemetry_consent)
        val buttonSave = view.findViewById<MaterialButton>(R.id.button_save)

        // The collection is tied to the view lifecycle and stops when the view is destroyed. Every
        // emission overwrites the switch, including a toggle the user has not yet saved.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isTelemetryEnabled.collect { enabled ->
                switchTelemetry.isChecked = enabled
            }
        }

        // Only Save writes the switch state. Leaving through the toolbar or back gesture drops any
        // change made on screen.
        buttonSave.setOnClickListener {
            val isConsentEnabled = switchTelemetry.isChecked
            viewModel.setTelemetryEnabled(isConsentEnabled)
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        view.findViewById<LinearLayout>(R.id.button_master_data_reset).setOnClickListener(ResetDataClickListener(this, 1))
        // Reached through the Settings overflow's "Reset store data": its dialog opens at once.
        if (arguments?.getBoolean("openReset") == true) {
            arguments?.remove("openReset")
            ResetDataClickListener(this, 1).onClick(null)
        }

    }

}
