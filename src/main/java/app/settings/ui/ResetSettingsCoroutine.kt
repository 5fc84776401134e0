package app.settings.ui

import app.repository.resetAllData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResetSettingsCoroutine(
    private val viewModel: SettingsViewModel,
    private val clearProducts: Boolean,
    private val clearSales: Boolean,
    private val clearCustomers: Boolean,
    private val deleteFromCloud: Boolean,
    private val preferences: (String) -> Unit,
) {
    suspend fun run() {
        val stateFlow = viewModel._uiState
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
        val message = viewModel.settingsRepository.resetAllData(
            shopId = shopId,
            forceReset = isCloudActive,
            clearProducts = clearProducts,
            clearSales = clearSales,
            clearCustomers = clearCustomers,
            deleteFromCloud = deleteFromCloud
        ).fold(
            onSuccess = { it },
            onFailure = { it.message ?: "Failed to reset store data." }
        )
        stateFlow.value = (stateFlow.value as SettingsUiState).copy(message = message)
        viewModel.navEvents.emit(ShowMessage(message))
        withContext(Dispatchers.Main) { preferences(message) }
    }
}

/**
 * Clears the chosen data of the shop on this device (and, with [all], its cloud copy) through the
 * store reset, then calls [onCleared] on the main thread (the reset dialog's delete button).
 */
suspend fun SettingsViewModel.clearData(products: Boolean, sales: Boolean, customers: Boolean, all: Boolean, onCleared: () -> Unit) =
    ResetSettingsCoroutine(this, products, sales, customers, all) { onCleared() }.run()
