/*
 * Holds the settings screen's state and one-shot events, and routes printer, staff and session
 * actions into coroutines on viewModelScope, so they are cancelled when the view model is cleared.
 * UI state lives in a single StateFlow that methods replace with modified copies. Toasts and
 * navigation go out through shared flows that reach only the collectors active at emit time.
 */
package app.settings.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.backup.BackupScheduler
import app.language.LanguageManager
import app.license.PurchaseSyncStore
import app.printer.PrinterDeviceOption
import app.printer.PrinterManager
import app.printer.PrinterSessionManager
import app.repository.AppContainer
import app.repository.AuthRepository
import app.repository.BackupManager
import app.repository.BackupRestorer
import app.repository.DataExporter
import app.repository.LicenseRepository
import app.repository.LogoutAction
import app.repository.SettingsManager
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.settings.SettingsUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    val context: Context,
    val settingsRepository: SettingsManager,
    val dataExportRepository: DataExporter,
    val backupManager: BackupManager,
    val dataRestoreRepository: BackupRestorer,
    backupScheduler: BackupScheduler,
    val printerManager: PrinterManager,
    val printerSessionManager: PrinterSessionManager,
    val appLanguageManager: LanguageManager,
    val authRepository: AuthRepository,
    val appDatabase: AppDatabase,
    val demoStoreManager: AppContainer,
    val sessionPreferences: PurchaseSyncStore,
    val licenseRepository: LicenseRepository
) : ViewModel() {

    /**
     * Set only by applyPrinterOption; applyPrinterSetting leaves it unchanged.
     */
    var selectedPrinterOption: PrinterDeviceOption? = null

    /**
     * Starts with null for the first three fields and a fixed multi-line status text, so the
     * screen has something to show before any observer job updates the state.
     */
    internal val _uiState = MutableStateFlow(
        SettingsUiState(
            null,
            null,
            null,
            "State: Not available\nPrinter: Not selected\nLast success: Never\nPending print jobs: No"
        ))
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()
    
    /**
     * With no replay, an emitted error is not kept for a collector that subscribes later.
     */
    internal val printerErrors = MutableSharedFlow<String>()
    
    internal val toastEvents = MutableSharedFlow<Any>()

    internal val navEvents = MutableSharedFlow<Any>()

    /**
     * The stored settings row; a missing row (no session yet) is not emitted.
     */
    val settings: Flow<SettingsEntity> = settingsRepository.observeSettings().filterNotNull()

    /** The settings row as stored, null before a session exists; the hub shows its shop name. */
    val mainProfile: Flow<SettingsEntity?> = settingsRepository.observeSettings()

    val isAutoBackupEnabled: Flow<Boolean> = settings.map { it.autoBackupEnabled }

    val isTelemetryEnabled: Flow<Boolean> = settings.map { it.telemetryConsentGiven }

    val exportMessage: Flow<String?> = uiState.map { it.message }

    /**
     * The four jobs differ only by their index argument and run concurrently, with no fixed order
     * between them.
     */
    init {
        viewModelScope.launch { SettingsCoroutine(this@SettingsViewModel, 0).run() }
        viewModelScope.launch { SettingsCoroutine(this@SettingsViewModel, 1).run() }
        viewModelScope.launch { SettingsCoroutine(this@SettingsViewModel, 2).run() }
        viewModelScope.launch { SettingsCoroutine(this@SettingsViewModel, 3).run() }
    }

    fun resetPrinterState() {
        // Copies the current state so only the message is cleared and every other field survives.
        _uiState.value = _uiState.value.copy(
            message = null
        )
    }

    suspend fun loadBluetoothPrinters(): List<PrinterDeviceOption> {
        // On a failed Result, the error message goes to the printer error flow, or a fixed
        // fallback text when the message is null, and the caller gets an empty list rather than an
        // exception.
        return printerManager.pairedDevices().map { devices ->
            devices.map { PrinterDeviceOption("BLUETOOTH", it.name ?: it.address, it.address, bluetoothAddress = it.address) }
        }.getOrElse { error ->
            printerErrors.emit(error.message ?: "Unable to load Bluetooth printers.")
            emptyList()
        }
    }

    suspend fun syncPrinterStatus() {
        val session = authRepository.licensePreferences.first()
        // Demo data is cleared only when a session exists and is a demo; a null session skips
        // straight to the IO step.
        if (session != null && session.isExploreMode()) {
            demoStoreManager.withIoContext(session.shopId)
        }
        // Runs on the repository's IO dispatcher and suspends the caller until that block
        // finishes: the explicit logout (LogoutAction) clears the session, signs out and cancels the shop's work.
        withContext(authRepository.dispatchers.io) { LogoutAction(true, authRepository)(this) }
    }

    /** Paired Bluetooth devices as printer choices; the screen asks for the permission first. */
    fun findBluetoothPrinters(): List<PrinterDeviceOption> =
        printerManager.getBluetoothAdapter()?.bondedDevices.orEmpty().map {
            PrinterDeviceOption("BLUETOOTH", it.name ?: it.address, it.address, bluetoothAddress = it.address)
        }

    /** Attached USB devices as printer choices. */
    fun findUsbPrinters(): List<PrinterDeviceOption> =
        printerManager.getUsbManager().deviceList.values.map {
            PrinterDeviceOption(
                "USB", it.productName ?: it.deviceName, "USB ${it.vendorId}:${it.productId}",
                usbVendorId = it.vendorId, usbProductId = it.productId
            )
        }

    /** Prints a test receipt on [connectionType] with the stored printer details; the outcome goes to printerErrors. */
    fun testPrint(connectionType: String) {
        viewModelScope.launch { PrinterActionCoroutine(1, this@SettingsViewModel, connectionType).run() }
    }

    /**
     * Prints a kitchen test ticket on [connectionType] at [paperWidthMm]; a network printer is
     * reached at [address] on [port], by default the stored kitchen port.
     */
    @JvmOverloads
    fun testKitchenPrint(
        connectionType: String,
        paperWidthMm: Int,
        name: String,
        address: String,
        port: Int = _uiState.value.settings?.kitchenNetworkPort ?: 9100
    ) {
        viewModelScope.launch {
            runKitchenTestPrintJob(connectionType, address, port, paperWidthMm)
        }
    }

    /** Probes the selected printer again; the new health reaches printerDiagnostics. */
    fun refreshPrinterStatus() {
        viewModelScope.launch { printerSessionManager.reportPrinterConnection() }
    }

    fun applyPrinterOption(option: PrinterDeviceOption) {
        selectedPrinterOption = option
        // When settings is still null, a freshly built SettingsEntity serves as the base, so the
        // printer fields are set even before the first load.
        val current = _uiState.value.settings ?: SettingsEntity("")
        // Only the in-memory state changes here, and only the kitchen printer fields; nothing is
        // persisted by this method.
        _uiState.value = _uiState.value.copy(
            settings = current.copy(
                kitchenPrinterDisplayName = option.displayName,
                kitchenPrinterConnectionType = option.connectionType,
                kitchenBluetoothPrinterAddress = option.bluetoothAddress,
                kitchenUsbVendorId = option.usbVendorId,
                kitchenUsbProductId = option.usbProductId
            )
        )
    }

    /**
     * Works like applyPrinterOption but fills the primary printer fields.
     */
    fun applyPrinterSetting(option: PrinterDeviceOption) {
        val current = _uiState.value.settings ?: SettingsEntity("")
        _uiState.value = _uiState.value.copy(
            settings = current.copy(
                printerDisplayName = option.displayName,
                printerConnectionType = option.connectionType,
                bluetoothPrinterAddress = option.bluetoothAddress,
                usbVendorId = option.usbVendorId,
                usbProductId = option.usbProductId
            )
        )
    }

    fun reloadSettings() {
        viewModelScope.launch { settingsRepository.refreshSettings() }
    }

    fun reload() = reloadSettings()

    fun launchAction(
        action: (Any?) -> Unit
    ) {
        // Each call starts an independent coroutine, so repeated calls can overlap.
        viewModelScope.launch { action(null) }
    }

    /**
     * Applies [transform] to the settings already in UI state, or to the stored ones when none are
     * loaded, shows the result at once, switches the app language when its code changed, saves it
     * and then announces the save.
     */
    fun updateSettings(transform: (SettingsEntity) -> SettingsEntity) {
        viewModelScope.launch {
            val previous = _uiState.value.settings ?: settingsRepository.getSettings()
            val changes = transform(previous)
            _uiState.value = _uiState.value.copy(settings = changes)
            if (previous.appLanguageCode != changes.appLanguageCode) {
                appLanguageManager.saveLanguage(changes.appLanguageCode)
                // The locale keeps the last country the language screen stored, or none.
                val country = context.getSharedPreferences("app_language_preferences", Context.MODE_PRIVATE)
                    .getString("last_known_country", "") ?: ""
                LanguageManager.applyLanguage(changes.appLanguageCode, country)
            }
            settingsRepository.saveSettings(changes)
            navEvents.emit(ShowMessage("Settings saved successfully"))
        }
    }

    /**
     * The staff screen has already checked the PIN fields; this stores the flag, the PIN, the
     * staff list as JSON and the receipt option in one write.
     */
    fun updateStaffConfig(
        enabled: Boolean,
        pin: String,
        staffListJson: String,
        showBilledBy: Boolean
    ) {
        updateSettings { current ->
            current.copy(
                staffModeEnabled = enabled,
                staffPin = pin,
                staffMembersJson = staffListJson,
                printBilledByEnabled = showBilledBy,
                updatedAt = System.currentTimeMillis()
            )
        }
    }

    /** Saves the payment setup screen's values over the stored settings. */
    fun applySettingsUpdate(build: (SettingsEntity) -> SettingsUpdate) =
        updateSettings { current -> build(current).applyTo(current) }

    fun setTelemetryEnabled(enabled: Boolean) = updateSettings(SettingsEntityUpdater(enabled, 1))

    fun exportProductsCsv(uri: Uri) {
        viewModelScope.launch { BackupTransferTask(this@SettingsViewModel, uri).exportProductsCsv() }
    }

    fun exportBackupToUri(uri: Uri, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = BackupTransferTask(this@SettingsViewModel, uri).exportBackup()
            onResult(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun restoreBackupFromUri(uri: Uri, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = BackupTransferTask(this@SettingsViewModel, uri).restoreBackup()
            onResult(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun exportAndShareBackup(context: Context, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            PrinterActionCoroutine(0, this@SettingsViewModel).run()
            val message = _uiState.value.message
            val shared = message == "Backup ready for sharing."
            onResult(shared, if (shared) null else message)
        }
    }

}
