/*
 * Runs one of several coroutine bodies for a single sale, chosen by the integer kind. Kind 0
 * cancels the sale's print job, updates the view model's UI state and emits a message. Kinds 1 and
 * 2 forward sale or print-job updates to the view model. Any other kind returns the loaded
 * receipt.
 */
package app.pos.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Coroutine body shared by several [PrinterViewModel] launches; [kind] selects which work runs
 * for the given [saleId].
 */
class CategorySaveCoroutine(
    private val viewModel: PrinterViewModel,
    private val saleId: String,
    private val kind: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                viewModel.printJobRepository.cancelPrintJob(saleId)
                val uiState = viewModel.uiState
                uiState.value = uiState.value.copy(
                    statusMessage = "Sale saved. Print job cancelled.",
                    errorMessage = null,
                    isPrinting = false
                )
                viewModel.messages.emit("Print job cancelled.")
                return Unit
            }

            1 -> {
                // collectLatest suspends for as long as the flow keeps emitting, so this branch
                // returns Unit only when the flow completes. A new emission cancels a handler call
                // that is still running.
                viewModel.saleRepository.observeSale(saleId).collectLatest { sale ->
                    viewModel.onSaleUpdated(saleId, sale)
                }
                return Unit
            }

            2 -> {
                viewModel.printJobRepository.observePrintJob(saleId).collectLatest { job ->
                    viewModel.onPrintJobUpdated(job)
                }
                return Unit
            }

            else -> return viewModel.receiptRepository.loadReceipt(saleId)
        }
    }
}
