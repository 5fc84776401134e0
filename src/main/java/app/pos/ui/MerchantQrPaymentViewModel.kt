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

class MerchantQrPaymentViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(MerchantQrPaymentUiState())
    val uiState: StateFlow<MerchantQrPaymentUiState> = mutableState.asStateFlow()
}
