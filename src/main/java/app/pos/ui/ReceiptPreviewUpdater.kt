/*
 * Applies each receipt preview UI state from the fragment's view model to the preview views, and
 * drives the one-time auto print, auto share and return after printing. The invoke operator does
 * the work for one state. launch starts two coroutines: one passes every uiState emission to
 * invoke, and the other polls pending print job state. Flags kept on the fragment (saleId,
 * hasAutoPrinted, hasSaleData, printJob) carry state between emissions, so each action runs once
 * per render key or per fragment instead of on every emission.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ReceiptPreviewUpdater(
    private val fragment: ReceiptPreviewFragment,
    private val printButton: Button,
    private val shareButton: Button,
    private val emailButton: Button,
    private val subtotalView: TextView,
    private val taxView: TextView,
    private val totalView: TextView,
    private val changeView: TextView,
    private val discountView: TextView,
    private val tipView: TextView,
    private val serviceChargeView: TextView,
    private val paymentView: TextView,
    private val paymentRow: LinearLayout,
    private val cashView: TextView,
    private val cardView: TextView,
    private val customerView: TextView,
    private val notesView: TextView,
    private val cashRow: LinearLayout,
    private val cardRow: LinearLayout,
    private val statusView: TextView,
    private val errorView: TextView,
    private val logoView: ImageView,
    private val barcodeView: ImageView,
    private val autoPrint: Boolean,
    private val autoShare: Boolean,
    private val contentView: View) {
        /**
         * This runs on every emission, so each side effect below is guarded by a fragment flag or
         * a state condition.
         */
        suspend operator fun invoke(state: ReceiptPreviewUiState) {
            printButton.isEnabled = !state.isPrinting
            shareButton.isEnabled = !state.isPrinting
            emailButton.isEnabled = !state.isPrinting

            // Capabilities are detected again for each state. Share is shown only with a pending
            // print job and share support, and email needs only the pending job.
            val capabilities = fragment.deviceCapabilityManager.detectFeatures()
            val showSharePrint = state.hasPendingPrintJob && capabilities.canShare
            shareButton.visibility = if (showSharePrint) View.VISIBLE else View.GONE
            emailButton.visibility = if (state.hasPendingPrintJob) View.VISIBLE else View.GONE
            // The receipt is rebound only when the render key differs from the one last stored in
            // saleId, which is then updated, so repeated emissions of the same receipt skip the
            // full bind.
            if (state.receiptRenderKey != fragment.saleId) {
                fragment.bindReceipt(
                    subtotalView = subtotalView,
                    taxView = taxView,
                    totalView = totalView,
                    changeView = changeView,
                    discountView = discountView,
                    tipView = tipView,
                    serviceChargeView = serviceChargeView,
                    paymentView = paymentView,
                    cashView = cashView,
                    cardView = cardView,
                    customerView = customerView,
                    notesView = notesView,
                    cashRow = cashRow,
                    cardRow = cardRow,
                    statusView = statusView,
                    errorView = errorView,
                    logo = logoView,
                    barcodeView = barcodeView,
                    detail = state.detail,
                    settings = state.settings
                )
                fragment.saleId = state.receiptRenderKey
            }
            // Auto print fires at most once: the flag is set before launching and the auto_print
            // argument is cleared. It needs printable content, and settings that are either null
            // or allow auto print. With null settings, null != "NONE" is true, so it still prints.
            if (autoPrint && !fragment.hasAutoPrinted && state.printableContent.isNotEmpty()) {
                fragment.hasAutoPrinted = true
                fragment.arguments?.putBoolean("auto_print", false)
                val settings = state.settings
                if (settings == null || settings.autoPrintReceiptEnabled) {
                    val shouldPrint = settings?.printerConnectionType != "NONE"
                    if (shouldPrint) {
                        val posViewModel = fragment.viewModel
                        // This is launched in the view model's scope, so the print call is not
                        // tied to this view's lifecycle.
                        posViewModel.viewModelScope.launch {
                            posViewModel.printCheckoutReceipt(autoClose = true)
                        }
                    }
                }
            }
            // Auto share runs once, only after both detail and settings are present. It is posted
            // to contentView's message queue, so shareReceipt runs after this state has been
            // applied.
            if (autoShare && !fragment.hasSaleData && state.detail != null && state.settings != null) {
                fragment.hasSaleData = true
                fragment.arguments?.putBoolean("auto_share", false)
                contentView.post {
                    fragment.shareReceipt(state)
                }
            }
            // The toast is gated on hasSettings. When the screen was opened from the register with
            // no pending job, any earlier printJob is cancelled. A new job then calls
            // dismissPrintResult every 250 ms, 40 times (10 s), and presses back, stopping with
            // the view lifecycle.
            if (state.lastPrintSucceeded && !fragment.hasSettings) {
                Toast.makeText(fragment.requireContext(), "Receipt printed successfully.", Toast.LENGTH_SHORT).show()
                if (fragment.fromRegister && !state.hasPendingPrintJob) {
                    fragment.printJob?.cancel()
                    fragment.printJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                        repeat(40) {
                            delay(250)
                            fragment.viewModel.dismissPrintResult()
                        }
                        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
            // This runs on every emission where a job is pending or the printer connection type is
            // NONE.
            if (state.hasPendingPrintJob || state.settings?.printerConnectionType == "NONE") {
                fragment.cancelPrintJob()
            }
            // A successful print takes precedence over printing in progress when choosing the
            // label.
            printButton.contentDescription = when {
                state.lastPrintSucceeded -> fragment.getString(R.string.reprint_receipt)
                state.isPrinting -> "Printing..."
                else -> fragment.getString(R.string.print_receipt)
            }
        }

        /**
         * Each call starts two more collectors in the scope.
         */
        fun launch(scope: CoroutineScope) {
            scope.launch {
                fragment.viewModel.uiState.collect { state ->
                    invoke(state)
                }
            }
            // distinctUntilChanged with filter lets an emission through only when
            // hasPendingPrintJob turns true. It then reloads pending job state every 500 ms, up to
            // 20 times (10 s), stopping early once the job clears or the fragment's view is gone.
            // collectLatest cancels an unfinished poll when a new rising edge arrives.
            scope.launch {
                fragment.viewModel.uiState
                    .map { it.hasPendingPrintJob }
                    .distinctUntilChanged()
                    .filter { it }
                    .collectLatest {
                        repeat(20) {
                            delay(500)
                            val currentState = fragment.viewModel.uiState.value
                            if (!currentState.hasPendingPrintJob || fragment.view == null) return@collectLatest
                            fragment.viewModel.loadPendingPrintJobState()
                        }
                    }
            }
        }
}
