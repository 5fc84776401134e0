/*
 * The staff mode settings form's binder (moved from SettingsUiUpdater.kt, whose sync card the
 * dashboard's sync sheet uses): StaffModeSettingsFragment's state collector fills the form from the
 * stored settings the first time they arrive.
 */
package app.dashboard

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.model.StaffMember
import app.settings.ui.SettingsUiState as SettingsState
import com.google.android.material.textfield.TextInputLayout
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import kotlinx.serialization.json.Json

/** Applies the stored staff mode settings to the form the first time they arrive. */
fun bindStaffModeData(
    fragment: StaffModeSettingsFragment,
    switchStaffMode: SwitchCompat,
    llStaffModeExpanded: View,
    switchStaffBilledBy: SwitchCompat,
    tilOldPasscode: TextInputLayout,
    tilPasscode: TextInputLayout,
    tilConfirmPasscode: TextInputLayout,
    llStaffChips: LinearLayout,
    state: SettingsState
) {
    // If settings have not loaded yet, nothing is bound and the loaded flag stays unset, so the
    // next emission can still fill the form.
    val settings = state.settings ?: return
    val isSetup = settings.hasCompletedSetup

    // The fragment's settings copy is refreshed on every emission, even after the form has been
    // filled.
    fragment.settings = settings
    val staffList = fragment.staffMembers

    // The form is filled only once; later emissions do not reset the switches, chips or hints.
    if (!fragment.settingsLoaded) {
        fragment.settingsLoaded = true

        switchStaffMode.isChecked = isSetup
        llStaffModeExpanded.visibility = if (isSetup) View.VISIBLE else View.GONE

        // Bind Staff Billing Toggle
        switchStaffBilledBy.isChecked = settings.printBilledByEnabled

        // staffMembers is the fragment's own list, changed in place; clearing it first keeps a
        // reload from duplicating entries.
        staffList.clear()
        staffList.addAll(runCatching { Json.decodeFromString<List<StaffMember>>(settings.staffMembersJson) }.getOrDefault(emptyList()))
        // Chips are rendered after the list is refilled, because renderStaffChips gets the
        // fragment that owns the list.
        StaffModeSettingsFragment.renderStaffChips(llStaffChips, fragment)

        // Once setup is complete, changing the PIN requires the current one, and the new PIN
        // becomes optional.
        if (isSetup) {
            tilOldPasscode.visibility = View.VISIBLE
            tilOldPasscode.hint = "Current 4-Digit PIN"
            tilPasscode.hint = "New 4-Digit PIN (optional)"
            tilConfirmPasscode.hint = "Confirm New PIN"
        } else {
            tilOldPasscode.visibility = View.GONE
            tilPasscode.hint = "Set 4-Digit PIN"
            tilConfirmPasscode.hint = "Confirm 4-Digit PIN"
        }
    }
}
