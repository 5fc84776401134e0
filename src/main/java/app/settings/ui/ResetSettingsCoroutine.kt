package app.settings.ui

import app.dao.PaymentLineFormatter
import app.menu.BackgroundTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResetSettingsCoroutine(
    private val viewModel: SettingsViewModel,
    private val includeLogo: Boolean,
    private val includeHeader: Boolean,
    private val includeFooter: Boolean,
    private val forceReset: Boolean,
    private val preferences: PaymentLineFormatter,
) {
    suspend fun run() {
        val stateFlow = viewModel.uiState
        val settings = (stateFlow.value as SettingsUiState).settings
        val shopId = settings?.shopId ?: ""
        // A failed license lookup leaves cloud sync treated as active.
        val isCloudActive = if (shopId.isBlank()) {
            false
        } else {
            runCatching {
                viewModel.licenseRepository.resolveLicense(shopId).isCloudSyncEnabled
            }.getOrElse { true }
        }
        val message = viewModel.settingsRepository.updateSettings(
            shopId = shopId,
            isCloudActive = isCloudActive,
            cleanLogo = includeLogo,
            cleanHead = includeHeader,
            cleanFoot = includeFooter,
            cleanProd = forceReset
        ).fold(
            onSuccess = { it },
            onFailure = { it.message ?: "Failed to reset store data." }
        )
        stateFlow.value = (stateFlow.value as SettingsUiState).copy(message = message)
        viewModel.navEvents.emit(ShowMessage(message))
        withContext(Dispatchers.Main, BackgroundTask(preferences, message, null, 29))
    }
}
