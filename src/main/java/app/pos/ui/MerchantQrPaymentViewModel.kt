/*
 * Holds the merchant QR payment screen state in a private mutable flow that starts with no
 * settings and no message, and exposes it read-only.
 */
package app.pos.ui

import androidx.lifecycle.ViewModel
import app.repository.SettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class MerchantQrPaymentViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(MerchantQrPaymentUiState())
    val uiState: StateFlow<MerchantQrPaymentUiState> = mutableState.asStateFlow()

    /** The shop's settings once loadSettings has read them (null before). */
    val settings: kotlinx.coroutines.flow.Flow<com.oblelin.datafleepos.data.local.entity.SettingsEntity?> =
        uiState.map { it.settings }

    /** Reads the stored settings (payee name and payment address) into the state. */
    suspend fun loadSettings() {
        mutableState.value = mutableState.value.copy(settings = settingsRepository.getSettings())
    }
}
