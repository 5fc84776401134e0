package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/** UI state of the merchant QR payment screen. */
data class MerchantQrPaymentUiState(
    val settings: SettingsEntity? = null,
    val messageResId: Int? = null
)
