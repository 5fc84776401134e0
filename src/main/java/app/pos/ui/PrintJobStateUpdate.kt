/*
 * Updates the view model's printer state by copying the current value with chosen fields replaced,
 * so fields that are not named keep their values. Receipt updates replace the content and layout
 * fields. Print-job updates track the job id and a pending flag.
 */
package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.PrintJobEntity

/**
 * Copies incoming receipt data and the latest print job into the printer UI state.
 */
class PrintUpdate(private val viewModel: PrinterViewModel) {

    suspend fun updateFromReceipt(incoming: ReceiptPreviewUiState) {
        val state = viewModel.printerState
        state.value = state.value.copy(
            printableContent = incoming.printableContent,
            paperWidthMm = incoming.paperWidthMm,
            charsPerLine = incoming.charsPerLine,
            settings = incoming.settings,
            showWatermark = incoming.showWatermark,
            receiptRenderKey = incoming.receiptRenderKey
        )
    }

    /**
     * A null job clears activePrintJobId and hasPendingPrintJob and leaves printStatusText
     * unchanged. Any status other than FAILED_NEEDS_USER also keeps the current text.
     */
    suspend fun updateFromPrintJob(job: PrintJobEntity?) {
        val state = viewModel.printerState
        state.value = state.value.copy(
            activePrintJobId = job?.id,
            hasPendingPrintJob = job?.status == "FAILED_NEEDS_USER",
            // A job waiting for the user shows its error; otherwise the current text is kept.
            printStatusText = if (job?.status == "FAILED_NEEDS_USER") {
                sanitizeMessage(job.lastError, "Sale saved. Printer disconnected. Reconnect it and reprint anytime.")
            } else {
                state.value.printStatusText
            }
        )
    }
}
