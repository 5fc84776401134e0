/*
 * Holds the diagnostics screen state in a StateFlow that DiagnosticsUiCollector reads while the
 * screen is started. The state begins with every field empty, and the constructor takes
 * repositories plus device, printer, database-key and version services.
 */
package app.diagnostics

import androidx.lifecycle.ViewModel
import app.database.DatabaseKeyManager
import app.device.FeatureDetector
import app.printer.PrinterDriver
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SettingsRepository
import app.repository.SyncQueueRepository
import app.update.InstalledVersionReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class DiagnosticsViewModel internal constructor(
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository,
    private val syncQueueRepository: SyncQueueRepository,
    private val deviceCapabilityManager: FeatureDetector,
    private val databaseEncryptionManager: DatabaseKeyManager,
    private val receiptPrinter: PrinterDriver,
    private val betaUpdateInfoProvider: InstalledVersionReader,
    private val licenseRepository: LicenseRepository
) : ViewModel() {
    /**
     * MutableStateFlow needs an initial value. With every field set to "", the first render shows
     * blank text, and the coloured fields show errorColor because "" matches none of the ok
     * strings.
     */
    private val stateFlow = MutableStateFlow(
        DiagnosticsUiState(
            version = "",
            channel = "",
            provider = "",
            updateLink = "",
            dbVersion = "",
            dbEncrypted = "",
            activeShop = "",
            userEmail = "",
            licenseStatus = "",
            accessAllowed = "",
            syncAllowed = "",
            pendingSyncs = "",
            printerState = "",
            printerConnection = "",
            printerName = "",
            wifi = "",
            bluetooth = "",
            usb = "",
            nfc = "",
            camera = ""
        )
    )
    /**
     * asStateFlow exposes a read-only view, so only this view model can replace the state;
     * collectors get the current value at once and then each distinct update.
     */
    val uiState = stateFlow.asStateFlow()
}
