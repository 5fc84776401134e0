/*
 * Keeps a privacy switch in step with its fragment. Variant 0 collects the view model's UI state
 * directly. Any other variant runs a block each time the fragment's view lifecycle reaches
 * STARTED.
 */
package app.settings.ui

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.menu.BackgroundTask
import app.license.SettingsUiCoroutine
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
            0 -> fragment.viewModel.uiState.collectLatest(BackgroundTask(26, null, switchView))
            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    SettingsUiCoroutine(5, null, fragment, switchView)
                )
            }
        }
    }
}
