/*
 * Holds the settings screen's state; every field starts empty, and settings stays null until
 * loaded.
 */
package app.settings.ui

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

data class SettingsUiState(
    val settings: SettingsEntity? = null,
    val shopCode: String? = null,
    val message: String? = null,
    val printerDiagnostics: String = "",
)
