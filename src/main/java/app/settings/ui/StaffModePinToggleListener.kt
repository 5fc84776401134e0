/*
 * Reconfigures the staff mode PIN fields whenever the switch changes, depending on whether the
 * saved settings already have a PIN enabled.
 */
package app.settings.ui

import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment

class StaffModePinToggleListener(
    private val fragment: StaffModeSettingsFragment,
    private val hintText: android.widget.TextView,
    private val pinSection: android.view.View,
    private val newPinLayout: com.google.android.material.textfield.TextInputLayout,
    private val confirmPinLayout: com.google.android.material.textfield.TextInputLayout,
    private val currentPinLayout: com.google.android.material.textfield.TextInputLayout
) : android.widget.CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: android.widget.CompoundButton, isChecked: Boolean) {
        // A null settings object counts as having no PIN.
        val hadPin = fragment.settings?.staffModeEnabled == true
        // The hint is hidden on every change, in both directions.
        hintText.visibility = android.view.View.GONE
        if (isChecked) {
            pinSection.visibility = android.view.View.VISIBLE
            newPinLayout.visibility = android.view.View.VISIBLE
            confirmPinLayout.visibility = android.view.View.VISIBLE
            // Turning on with a saved PIN shows the current-PIN field and labels the new PIN as
            // optional.
            if (hadPin) {
                currentPinLayout.visibility = android.view.View.VISIBLE
                currentPinLayout.hint = "Current 4-Digit PIN"
                newPinLayout.hint = "New 4-Digit PIN (optional)"
                confirmPinLayout.hint = "Confirm New PIN"
            } else {
                // With no saved PIN, the current-PIN field is hidden and the user sets a fresh
                // one.
                currentPinLayout.visibility = android.view.View.GONE
                newPinLayout.hint = "Set 4-Digit PIN"
                confirmPinLayout.hint = "Confirm 4-Digit PIN"
            }
        } else {
            // Turning off with a saved PIN shows only the current-PIN field, labelled as required
            // to disable.
            if (hadPin) {
                pinSection.visibility = android.view.View.VISIBLE
                currentPinLayout.visibility = android.view.View.VISIBLE
                currentPinLayout.hint = "Current PIN (required to disable)"
                newPinLayout.visibility = android.view.View.GONE
                confirmPinLayout.visibility = android.view.View.GONE
            } else {
                // Turning off with no saved PIN hides the whole PIN section.
                pinSection.visibility = android.view.View.GONE
            }
        }
    }
}
