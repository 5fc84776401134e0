/*
 * Keeps a privacy switch in step with its fragment. Variant 0 collects the view model's UI state
 * directly. Any other variant runs a block each time the fragment's view lifecycle reaches
 * STARTED.
 */
package app.settings.ui

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.license.loadPrivacySettings
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import kotlinx.coroutines.flow.collectLatest

class PrivacySwitchSync(
    private val variant: Int,
    private val fragment: PrivacyDataFragment,
    private val switchView: SwitchCompat
) {
    suspend fun run() {
        when (variant) {
            // collectLatest cancels the previous collector call when a newer state arrives.
            0 -> fragment.viewModel.uiState.collectLatest { state ->
                state.settings?.let { switchView.isChecked = it.telemetryConsentGiven }
            }
            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    loadPrivacySettings(fragment, switchView)
                )
            }
        }
    }
}
