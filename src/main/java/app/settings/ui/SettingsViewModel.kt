/*
 * Holds the settings screen's state and one-shot events, and routes printer, staff and session
 * actions into coroutines on viewModelScope, so they are cancelled when the view model is cleared.
 * UI state lives in a single StateFlow that methods replace with modified copies. Toasts and
 * navigation go out through shared flows that reach only the collectors active at emit time.
 */
package app.settings.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.backup.BackupScheduler
import app.data.AuthLogoutTask
import app.repository.AuthRepository
import app.repository.BackupManager
import app.data.DataExportRepository
import app.data.DataRestoreRepository
import app.data.DemoStoreManager
import app.repository.LicenseRepository
import app.data.SettingsRepository
import app.locale.AppLanguageManager
import app.printer.PrinterManager
import app.printing.PrinterOption
import app.printer.PrinterSessionManager
import app.session.SessionPreferences
import app.staff.StaffSettingsSaveJob
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val dataExportRepository: DataExportRepository,
    private val backupManager: BackupManager,
    private val dataRestoreRepository: DataRestoreRepository,
    backupScheduler: BackupScheduler,
    private val printerManager: PrinterManager,
    private val printerSessionManager: PrinterSessionManager,
    private val appLanguageManager: AppLanguageManager,
    private val authRepository: AuthRepository,
    appDatabase: AppDatabase,
    private val demoStoreManager: DemoStoreManager,
    private val sessionPreferences: SessionPreferences,
    private val licenseRepository: LicenseRepository
) : ViewModel() {

    /**
     * Set only by applyPrinterOption; applyPrinterSetting leaves it unchanged.
     */
    var selectedPrinterOption: PrinterOption? = null

    /**
     * Starts with null for the first three fields and a fixed multi-line status text, so the
     * screen has something to show before any observer job updates the state.
     */
    private val _uiState = MutableStateFlow(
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
    private val _printerErrors = MutableSharedFlow<String>()
    
    private val _toastEvents = MutableSharedFlow<String>()
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    private val _navEvents = MutableSharedFlow<Any>()
    val navEvents: SharedFlow<Any> = _navEvents.asSharedFlow()

    /**
     * The four jobs differ only by their index argument and run concurrently, with no fixed order
     * between them.
     */
    init {
        viewModelScope.launch(block = SettingsObserveJob(this, null, 0))
        viewModelScope.launch(block = SettingsObserveJob(this, null, 1))
        viewModelScope.launch(block = SettingsObserveJob(this, null, 2))
        viewModelScope.launch(block = SettingsObserveJob(this, null, 3))
    }

    fun resetPrinterState() {
        // Copies the current state so only errorMessage is cleared and every other field survives.
        _uiState.value = _uiState.value.copy(
            errorMessage = null
        )
    }

    suspend fun loadBluetoothPrinters(): List<PrinterOption> {
        // On a failed Result, the error message goes to the printer error flow, or a fixed
        // fallback text when the message is null, and the caller gets an empty list rather than an
        // exception.
        return printerManager.getBluetoothPrinters().getOrElse { error ->
            _printerErrors.emit(error.message ?: "Unable to load Bluetooth printers.")
            emptyList()
        }
    }

    suspend fun syncPrinterStatus() {
        val session = authRepository.currentUser.first()
        // Demo data is cleared only when a session exists and is a demo; a null session skips
        // straight to the IO step.
        if (session != null && session.isDemo()) {
            demoStoreManager.clearDemoData(session.storeId)
        }
        // Runs on the repository's IO dispatcher and suspends the caller until that block
        // finishes.
        withContext(authRepository.dispatchers.io, AuthLogoutTask(true, authRepository, null))
    }

    fun applyPrinterOption(option: PrinterOption) {
        selectedPrinterOption = option
        // When settings is still null, a freshly built SettingsEntity serves as the base, so the
        // printer fields are set even before the first load.
        val current = _uiState.value.settings ?: SettingsEntity("")
        // Only the in-memory state changes here, and only the secondary printer fields; nothing is
        // persisted by this method.
        _uiState.value = _uiState.value.copy(
            settings = current.copy(
                secondaryPrinterId = option.id,
                secondaryPrinterConnectionType = option.connectionType,
                secondaryPrinterAddress = option.bluetoothAddress,
                secondaryPrinterVendorId = option.usbVendorId,
                secondaryPrinterProductId = option.usbProductId
            )
        )
    }

    /**
     * Works like applyPrinterOption but fills the primary printer fields.
     */
    fun applyPrinterSetting(option: PrinterOption) {
        val current = _uiState.value.settings ?: SettingsEntity("")
        _uiState.value = _uiState.value.copy(
            settings = current.copy(
                printerId = option.id,
                printerConnectionType = option.connectionType,
                printerAddress = option.bluetoothAddress,
                printerVendorId = option.usbVendorId,
                printerProductId = option.usbProductId
            )
        )
    }

    fun reloadSettings() {
        viewModelScope.launch(block = SettingsReloadJob(this, null, 1))
    }

    fun launchAction(
        action: (Any?) -> Unit
    ) {
        // Each call starts an independent coroutine, so repeated calls can overlap.
        viewModelScope.launch(block = SettingsActionJob(0, null, this, action))
    }

    fun updateStaffSettings(
        staffModeEnabled: Boolean,
        currentPin: String?,
        newPin: String?,
        requireLoginForReports: Boolean?
    ) {
        // The nullable PIN and report arguments are forwarded unchanged to the save job.
        viewModelScope.launch(
            block = StaffSettingsSaveJob(this, currentPin, staffModeEnabled, newPin, requireLoginForReports, null)
        )
    }

}
