/*
 * Mode 0 forwards every view model event to the fragment's handler. Other modes wait 3.5 seconds
 * and then until printing stops. They then open sales history once, if the last print succeeded
 * and nothing is pending.
 */
package app.pos.ui

import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

suspend fun ReceiptPreviewPollLambda(fragment: ReceiptPreviewFragment, mode: Int) {
    when (mode) {
        0 -> {
            fragment.viewModel.events.collectLatest { event ->
                fragment.handleReceiptEvent(event)
            }
        }

        else -> {
            delay(3500)
            // Wait until the current print job is no longer running
            while (fragment.viewModel.uiState.value.isPrinting) {
                delay(500)
            }
            val uiState = fragment.viewModel.uiState.value
            // Skips navigation if the fragment left its host during the wait.
            if (fragment.isAdded && !fragment.isDetached) {
                // hasSettings is set before navigating, so any later run of this path does not
                // navigate again.
                val canNavigate = !fragment.hasSettings && uiState.lastPrintSucceeded && !uiState.hasPendingPrintJob
                if (canNavigate) {
                    fragment.hasSettings = true
                    fragment.goToSalesHistory()
                }
            }

        }
    }
}
