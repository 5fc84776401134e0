/*
 * Runs one of two jobs chosen by mode. Mode 0 asks the view model to refresh once and returns. Any
 * other mode collects its events with collectLatest, so a new event cancels the ActionCallback
 * still handling the previous one.
 */
package app.settings.ui

import app.menu.ActionCallback
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class SettingsCollectCoroutine(val fragment: SettingsFragment, val mode: Int) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 ->
                fragment.viewModel.value.refresh()
            else ->
                fragment.viewModel.value.events.collectLatest(
                    ActionCallback(28, null, fragment)
                )
        }
    }
}
