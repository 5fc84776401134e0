/*
 * Holds the diagnostics screen state in a StateFlow that DiagnosticsUiCollector reads while the
 * screen is started. The state begins with every field empty, and the constructor takes
 * repositories plus device, printer, database-key and version services.
 */
package app.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.database.DatabaseKeyManager
import app.database.SchemaMigrations
import app.device.FeatureDetector
import app.printer.PrinterDriver
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SettingsRepository
import app.repository.SyncQueueRepository
import app.update.InstalledVersionReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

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

    fun refresh() {
        viewModelScope.launch { load() }
    }

    /**
     * Reads every field once: the installed version and update source, the database key, the
     * session and its license, pending uploads, the configured printer and the device features.
     */
    suspend fun load() {
        val installed = betaUpdateInfoProvider.getInstalledVersion()
        val shop = authRepository.licensePreferences.first()
        val entitlement = shop?.let { runCatching { licenseRepository.getLicense(it.shopId) }.getOrNull() }
        val pending = runCatching { syncQueueRepository.observePendingUploads().first() }.getOrDefault(0)
        val settings = runCatching { settingsRepository.getSettings() }.getOrNull()
        val features = deviceCapabilityManager.detectFeatures()
        fun availability(present: Boolean) = if (present) "Available" else "Unavailable"
        stateFlow.value = DiagnosticsUiState(
            version = "${installed.versionName} (${installed.versionCode})",
            channel = if (installed.hasHostedManifestUrl) "Beta" else "Release",
            provider = if (installed.hasHostedManifestUrl) "Hosted manifest" else "App store",
            updateLink = if (installed.hasUpdateUrl) "Set" else "Not set",
            dbVersion = SchemaMigrations.MIGRATIONS.maxOf { it.endVersion }.toString(),
            dbEncrypted = if (databaseEncryptionManager.prefs().contains("encrypted_passphrase")) "Yes" else "No",
            activeShop = shop?.shopId ?: "None",
            userEmail = shop?.email ?: "Not signed in",
            licenseStatus = entitlement?.license?.status?.name ?: "Unknown",
            accessAllowed = (entitlement?.accessAllowed ?: false).toString(),
            syncAllowed = (entitlement?.accessAllowed == true && shop?.isLocalOnly() == false).toString(),
            pendingSyncs = pending.toString(),
            printerState = if (settings == null || settings.printerConnectionType == "NONE") "Not set up" else "Configured",
            printerConnection = settings?.printerConnectionType ?: "NONE",
            printerName = settings?.printerDisplayName?.ifBlank { settings.bluetoothPrinterAddress.orEmpty() } ?: "",
            wifi = availability(features.hasWifi),
            bluetooth = availability(features.hasBluetooth),
            usb = availability(features.hasUsbHost),
            nfc = availability(features.hasNfc),
            camera = availability(features.hasCameraScanner),
        )
    }
}
