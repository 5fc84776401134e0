/*
 * Runs ProductListFragment's coroutines: one barcode scan, plus collectors for the view model's
 * messages and events. A scanned code goes to the view model, and each message or event is handed
 * to ProductListEventCoroutine.
 */
package app.stock

import android.widget.Toast
import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlinx.coroutines.flow.collectLatest

/** Coroutine bodies of [ProductListFragment]: barcode scanning and collection of the view model's flows */
class ProductListScanLambda(
    private val fragment: ProductListFragment,
) {
    suspend fun invokeScan() {
        fragment.barcodeScanner.scanWithRetry(fragment.requireActivity())
            .onSuccess { code ->
                fragment.viewModel.onBarcodeScanned(code)
            }
            .onFailure { throwable ->
                val message = throwable.message
                // Only failures with a non-blank message that doesn't mention "cancel" are shown.
                if (!message.isNullOrBlank() && !message.contains("cancel", ignoreCase = true)) {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
    }

    suspend fun invokeMessages() {
        // collectLatest cancels handling of a message that is still running when a newer one
        // arrives; messages are passed with 0.
        fragment.viewModel.messages.collectLatest { message ->
            ProductListEventCoroutine(fragment, null, 0).invoke(message, null)
        }
    }

    suspend fun invokeEvents() {
        // Events are passed with 1 and, as with messages, a newer event cancels handling of the
        // one before it.
        fragment.viewModel.events.collectLatest { event ->
            ProductListEventCoroutine(fragment, null, 1).invoke(event, null)
        }
    }
}
