/*
 * Writes into the view model's uiState, replacing one field of the current value through copy so
 * that all other fields are kept. Kind 0 stores the given entity as the settings. Any other kind
 * renders the printer health entity into four labelled lines for printerDiagnostics.
 */
package app.settings.ui

import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Copies new settings (kind 0) or a printer health summary (kind 1) into the settings UI state.
 */
class PrinterHealthStatusUpdater(
    private val viewModel: SettingsViewModel,
    private val kind: Int
) {
    suspend fun update(entity: Any?) {
        if (kind == 0) {
            // The cast accepts null, but a value of any other type throws ClassCastException.
            viewModel._uiState.value = viewModel._uiState.value.copy(settings = entity as SettingsEntity?)
        } else {
            val health = entity as PrinterHealthEntity?
            val status = buildString {
                append("State: ")
                val message = health?.lastMessage
                // If there is no health row, "Not available" is shown; if there is a row, a null
                // or blank message falls back to lastKnownState.
                append(if (health == null) "Not available" else message.orEmpty().ifBlank { health.lastKnownState })
                append("\nPrinter: ")
                append(health?.printerDisplayName.orEmpty().ifBlank { "Not selected" })
                append("\nLast success: ")
                // The timestamp is taken as epoch milliseconds and formatted in the device's
                // default locale; a null timestamp prints Never.
                append(health?.lastSuccessAt?.let { SimpleDateFormat("d MMM, h:mma", Locale.getDefault()).format(Date(it)) } ?: "Never")
                append("\nPending print jobs: ")
                append(if (health?.hasPendingPrintJob == true) "Yes" else "No")
            }
            val current = viewModel._uiState.value
            viewModel._uiState.value = current.copy(printerDiagnostics = status)
        }
    }
}
