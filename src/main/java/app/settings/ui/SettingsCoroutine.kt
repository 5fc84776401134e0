/*
 * Runs one of four suspending jobs for SettingsViewModel, chosen by kind, and writes the results
 * into its _uiState. Kinds 1 and 2 collect flows and run until those flows complete or the
 * coroutine is cancelled. Kinds 0 and 3 finish after a single step.
 */
package app.settings.ui

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update

class SettingsCoroutine(
    private val owner: SettingsViewModel,
    private val kind: Int,
) {

    suspend fun run() {
        when (kind) {
            0 -> owner.settingsRepository.requestDeviceCode()
            // update retries its copy until no concurrent write intervened, so fields set by the
            // other kinds survive.
            1 -> owner.settingsRepository.settingsFlow.collectLatest { settings ->
                owner._uiState.update { current -> current.copy(settings = settings) }
            }
            2 -> {
                val printerSessionManager = owner.printerSessionManager
                // A null selection is skipped, and flatMapLatest drops the previous printer's
                // diagnostics flow as soon as another printer is selected.
                printerSessionManager.printerStore.selectedPrinterFlow
                    .filterNotNull()
                    .flatMapLatest { printer -> printerSessionManager.diagnostics(printer) }
                    .collectLatest { diagnostics ->
                        owner._uiState.update { current -> current.copy(printerDiagnostics = diagnostics) }
                    }
            }
            else -> {
                // Takes the current session once and shows its device code as the shop code.
                val session = owner.authRepository.authSession.first()
                // With no session or no device code, the shop code keeps its last value.
                if (session?.deviceCode != null) {
                    val uiState = owner._uiState
                    uiState.value = uiState.value.copy(shopCode = session.deviceCode)
                }
            }
        }
    }
}
