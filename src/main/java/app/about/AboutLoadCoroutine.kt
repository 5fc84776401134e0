/*
 * Runs AboutViewModel's background loads, chosen by kind. Kind 0 asks the hosted update manager
 * for an update and may flag one in the shared state flow; any other kind collects license
 * preferences from the auth repository.
 */
package app.about

import app.settings.ui.PrinterCoroutine
import kotlinx.coroutines.flow.collectLatest

class AboutLoadCoroutine(
    val viewModel: AboutViewModel,
    val kind: Int
) {
    suspend fun load() {
        when (kind) {
            0 -> {
                val signalUrl = ""
                val hostedUpdate = viewModel.hostedUpdateManager
                if (signalUrl.isBlank()) return
                val hostedUpdateResult = hostedUpdate.checkForUpdate(139L)
                // A failed check, or a successful one with no update, leaves the state as it is;
                // this code only ever sets the flag to true.
                if (hostedUpdateResult.isSuccess) {
                    val hostedUpdateAvailable = hostedUpdateResult.getOrThrow().isUpdateAvailable
                    if (hostedUpdateAvailable) {
                        viewModel.uiStateFlow.value = viewModel.uiStateFlow.value.copy(hasUpdateAvailable = true)
                    }
                }
            }
            else -> {
                val q = viewModel.authRepository.licensePreferences
                val coroutine = PrinterCoroutine(14, 0, null, viewModel)
                // collectLatest cancels the handling of the previous value when a new one arrives.
                q.collectLatest { coroutine.run(it) }
            }
        }
    }
}
