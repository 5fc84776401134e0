/*
 * Runs one of four suspending jobs for SettingsViewModel, chosen by kind, and writes the results
 * into its _uiState. Kinds 1 and 2 collect flows and run until those flows complete or the
 * coroutine is cancelled. Kinds 0 and 3 finish after a single step.
 */
package app.settings.ui

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

class SettingsCoroutine(
    private val owner: SettingsViewModel,
    private val kind: Int,
) {

    suspend fun run() {
        when (kind) {
            0 -> owner.settingsRepository.refreshSettings()
            // The updater copies the current state, so fields set by the other kinds survive.
            1 -> owner.settingsRepository.observeSettings().collectLatest { settings ->
                PrinterHealthStatusUpdater(owner, 0).update(settings)
            }
            2 -> {
                // flatMapLatest drops the previous shop's health flow as soon as the settings
                // name another shop.
                owner.settings
                    .flatMapLatest { settings -> owner.appDatabase.printerHealthDao().observePrinterHealth(settings.shopId) }
                    .collectLatest { health ->
                        PrinterHealthStatusUpdater(owner, 1).update(health)
                    }
            }
            else -> {
                // Takes the current session once and shows its shop code.
                val session = owner.authRepository.licensePreferences.first()
                // With no session, the shop code keeps its last value.
                if (session != null) {
                    val uiState = owner._uiState
                    uiState.value = uiState.value.copy(shopCode = session.shopCode)
                }
            }
        }
    }
}
