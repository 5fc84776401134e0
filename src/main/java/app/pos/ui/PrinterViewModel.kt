/*
 * Holds the receipt preview printer state and a message stream, and builds the license status flow
 * for a sale. printerState is the writable state that PrinterRetryCoroutine updates. uiState and
 * messageFlow are read-only views of that same state and of messages, for the screen to collect.
 */
package app.pos.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.oblelin.datafleepos.data.local.db.AppDatabase
import androidx.lifecycle.viewModelScope
import app.model.SaleDetail
import app.printer.PrintTarget
import app.repository.SaleCustomerLookup
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import app.model.LicenseEntitlement as LicenseStatus
import app.printer.PrinterSessionManager
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SalesRepository
import app.repository.SettingsRepository
import analytics.AnalyticsLogger as Telemetry

class PrinterViewModel(
    private val context: Context,
    private val salesRepository: SalesRepository,
    private val settingsRepository: SettingsRepository,
    val printerSessionManager: PrinterSessionManager,
    private val telemetry: Telemetry,
    val licenseRepository: LicenseRepository,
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
        val user = authRepository.licensePreferences.first()
        if (user != null && user.isLocalOnly()) {
            // Offline users get a ValueFlow wrapping a locally built status, and the repository is
            // not observed.
            return flowOf(licenseRepository.getLicense(saleId))
        }
        // A quickly fetched status is emitted before the repository's updates
        return licenseRepository.observeLicense(saleId).onStart(PrinterRetryCoroutine(this, saleId, 0))
    }

    /**
     * Loads the sale with its items, payments and customer, then follows the settings: each
     * settings value rebuilds the receipt text that printing sends.
     */
    suspend fun loadSale(saleId: String) {
        val sale = salesRepository.getSaleById(saleId)
        val payments = if (sale != null) salesRepository.salePaymentDao.getPaymentsForSale(sale.shopId, saleId) else emptyList()
        val detail: SaleDetail? = SaleCustomerLookup(salesRepository, sale?.shopId ?: "").lookup(sale, payments, salesRepository.getSaleItems(saleId))
        settingsRepository.settings.collect { settings ->
            printerState.value = printerState.value.copy(
                detail = detail,
                settings = settings,
                paperWidthMm = settings?.printerPaperWidthMm ?: 58,
                charsPerLine = if ((settings?.printerPaperWidthMm ?: 58) >= 80) 48 else 32,
                printableContent = if (detail != null && settings != null) buildReceiptText(detail, settings, true) else ""
            )
        }
    }

    /** Follows the sale's latest print job, so a job that failed offers retry and cancel. */
    suspend fun loadPrintJobs(saleId: String) {
        val shopId = salesRepository.getSaleById(saleId)?.shopId ?: return
        appDatabase.printJobDao().observePrintJobs(shopId, null).collect { jobs ->
            PrintUpdate(this).updateFromPrintJob(jobs.lastOrNull { it.saleId == saleId })
        }
    }

    /** Prints the receipt text of the loaded sale on the counter printer. */
    fun printReceipt() {
        viewModelScope.launch(block = PrinterRetryCoroutine(this, printerState.value.saleId, 1))
    }

    fun retryPrintJob() = printReceipt()

    /** Cancels the sale's failed print job and clears the pending state. */
    fun cancelPrintJob() {
        val jobId = printerState.value.activePrintJobId ?: return
        viewModelScope.launch {
            printerSessionManager.cancelPrintJob(jobId)
            PrintUpdate(this@PrinterViewModel).updateFromPrintJob(null)
        }
    }
}
