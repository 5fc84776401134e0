/*
 * Holds the receipt preview printer state and a message stream, and builds the license status flow
 * for a sale. printerState is the writable state that PrinterRetryCoroutine updates. uiState and
 * messageFlow are read-only views of that same state and of messages, for the screen to collect.
 */
package app.pos.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.oblelin.datafleepos.data.local.db.AppDatabase
import common.ValueFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import model.LicenseStatus
import app.printer.PrinterSessionManager
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SalesRepository
import repository.SettingsRepository
import status.licenseStatusOf
import telemetry.Telemetry

internal class PrinterViewModel(
    private val context: Context,
    private val salesRepository: SalesRepository,
    private val settingsRepository: SettingsRepository,
    val printerSessionManager: PrinterSessionManager,
    private val telemetry: Telemetry,
    private val licenseRepository: LicenseRepository,
    private val authRepository: AuthRepository,
    private val appDatabase: AppDatabase
) : ViewModel() {
    val printerState = MutableStateFlow(ReceiptPreviewUiState())
    val uiState: StateFlow<ReceiptPreviewUiState> = printerState.asStateFlow()
    val messages = MutableSharedFlow<String>()
    val messageFlow: SharedFlow<String> = messages.asSharedFlow()

    suspend fun observeLicenseStatus(saleId: String): Flow<LicenseStatus> {
        // Waits for the first current-user value; a null user takes the repository path, the same
        // as any online user.
        val user = authRepository.currentUser.first()
        if (user != null && user.isOffline()) {
            // Offline users get a ValueFlow wrapping a locally built status, and the repository is
            // not observed.
            return ValueFlow(licenseStatusOf(saleId), 1)
        }
        // A quickly fetched status is emitted before the repository's updates
        return licenseRepository.observeStatus(saleId).onStart(PrinterRetryCoroutine(this, saleId, 0))
    }
}
