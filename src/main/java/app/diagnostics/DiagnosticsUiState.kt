/*
 * Holds every diagnostics value as ready-to-show text. The collector colours some fields by exact
 * strings such as "Yes", "true" and "Available", and data-class equality lets StateFlow skip
 * re-emitting an unchanged state.
 */
package app.diagnostics

data class DiagnosticsUiState(
    val version: String,
    val channel: String,
    val provider: String,
    val updateLink: String,
    val dbVersion: String,
    val dbEncrypted: String,
    val activeShop: String,
    val userEmail: String,
    val licenseStatus: String,
    val accessAllowed: String,
    val syncAllowed: String,
    val pendingSyncs: String,
    val printerState: String,
    val printerConnection: String,
    val printerName: String,
    val wifi: String,
    val bluetooth: String,
    val usb: String,
    val nfc: String,
    val camera: String
)
