/*
 * Serves a printer view model in two roles picked by kind. As a status flow's onStart block, it
 * emits one status obtained within two seconds. Otherwise it reprints a sale's receipt, keeps
 * printerState's isPrinting, status text and pending-job flags in step, and then emits a user
 * message.
 */
package app.pos.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeoutOrNull
import app.model.LicenseEntitlement as LicenseStatus
import app.printer.PrintTarget
import app.core.getPrinterStatusMessage
import app.printer.ConnectionState

// kind 0 runs as the onStart block of a status flow (target is the collector);
// any other kind retries printing (target is the launching scope)
internal class PrinterRetryCoroutine(
    private val viewModel: PrinterViewModel,
    private val saleId: String,
    private val kind: Int
) : suspend (Any) -> Unit {
    override suspend fun invoke(target: Any) {
        if (kind == 0) {
            @Suppress("UNCHECKED_CAST")
            val collector = target as FlowCollector<LicenseStatus>
            // A timeout and a thrown exception both become null, and then nothing is emitted, so
            // the flow goes straight to its own values.
            val status = runCatching {
                withTimeoutOrNull(2000L) { viewModel.licenseRepository.getLicense(saleId) }
            }.getOrNull()
            if (status != null) {
                collector.emit(status)
            }
        } else {
            // Skips the call while a print is in progress, so taps during printing do not start a
            // second job; uiState reads the same state that is set below.
            if (viewModel.uiState.value.isPrinting) {
                return
            }
            val initialState = viewModel.printerState.value
            viewModel.printerState.value = initialState.copy(
                isPrinting = true,
            )
            val result = runCatching {
                viewModel.printerSessionManager.printReceipt(saleId, viewModel.uiState.value.printableContent, PrintTarget.COUNTER)
            }.getOrNull()
            if (result != null) {
                // A result that reports failure leaves hasPendingPrintJob true, so the job can be
                // retried.
                viewModel.printerState.value = viewModel.printerState.value.copy(
                    isPrinting = false,
                    lastPrintSucceeded = result.success,
                    printStatusText = describePrintResult(result),
                    hasPendingPrintJob = !result.success,
                )
                viewModel.messages.emit(
                    sanitizeMessage(
                        result.message,
                        describePrintResult(result)
                    )
                )
            } else {
                // Reached when printReceipt throws or returns null; isPrinting is cleared here as
                // well, so later retries are not blocked.
                viewModel.printerState.value = viewModel.printerState.value.copy(
                    isPrinting = false,
                    lastPrintSucceeded = false,
                    printStatusText = getPrinterStatusMessage(ConnectionState.UNKNOWN_ERROR),
                    hasPendingPrintJob = true,
                )
                viewModel.messages.emit("Retry failed. Check the printer and try again.")
            }
        }
    }
}
