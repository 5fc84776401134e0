/*
 * Drives the staff-mode settings views from the fragment's view-model UI state. The inner function
 * collects uiStateFlow with collectLatest and hands each state to a SettingsUiUpdater built over
 * the passed views. The WhenStarted variant wraps that collection in repeatOnLifecycle(STARTED) on
 * the view lifecycle. Collection therefore starts each time the view reaches STARTED and is
 * cancelled when it falls below.
 */
package app.settings.ui

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dashboard.bindStaffModeData
import com.oblelin.datafleepos.ui.settings.StaffModeSettingsFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends for as long as uiStateFlow is being collected, and ends only when the calling coroutine
 * is cancelled or the flow completes.
 */
suspend fun StaffModeSettingsFragment.bindStaffModeSettings(staffSwitch: SwitchCompat,
                                                            staffModePinContainer: View,
                                                            staffModePinSwitch: SwitchCompat,
                                                            pinCodeLayout: TextInputLayout,
                                                            confirmPinLayout: TextInputLayout,
                                                            changePinLayout: TextInputLayout,
                                                            changePinButton: LinearLayout) {
    // collectLatest cancels an update still in progress when a newer state arrives, so only the
    // most recent state finishes rendering.
    viewModel.uiState.collectLatest { state -> bindStaffModeData(this, staffSwitch,
        staffModePinContainer, staffModePinSwitch, pinCodeLayout, confirmPinLayout, changePinLayout,
        changePinButton, state) }
}

suspend fun StaffModeSettingsFragment.bindStaffModeSettingsWhenStarted(staffSwitch: SwitchCompat,
                                                                       staffModePinContainer: View,
                                                                       staffModePinSwitch: SwitchCompat,
                                                                       pinCodeLayout: TextInputLayout,
                                                                       confirmPinLayout: TextInputLayout,
                                                                       changePinLayout: TextInputLayout,
                                                                       changePinButton: LinearLayout) {
    // repeatOnLifecycle suspends until the view lifecycle is destroyed, so the caller does not
    // resume before then.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        bindStaffModeSettings(staffSwitch, staffModePinContainer, staffModePinSwitch, pinCodeLayout,
            confirmPinLayout, changePinLayout, changePinButton)
    }
}
