package app.stock

import android.widget.Toast
import androidx.core.os.bundleOf
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Collects one of the stock audit fragment's event streams, chosen by [mode]. */
class StockAuditLoader(
    private val fragment: StockAuditFragment,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each branch suspends inside collectLatest, so a new emission cancels handling of the
     * previous one: audit messages (0), wedge-scanner barcodes (1), add-product requests (2).
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                // Audit messages are shown as short toasts.
                fragment.auditViewModel.messages.collectLatest { message ->
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                return
            }

            1 -> {
                // Scanner input comes from the fragment's barcodeWedgeInterceptor rather than the
                // view model, and BarcodeLookupCoroutine handles each scanned value.
                val barcodeWedgeInterceptor = fragment.barcodeWedgeInterceptor
                barcodeWedgeInterceptor.flow.collectLatest { barcode ->
                    BarcodeLookupCoroutine(0, fragment).lookupBarcode(barcode)
                }
                return
            }

            else -> {
                // A barcode the catalogues don't know opens the product editor with it filled in.
                fragment.auditViewModel.addProductRequests.collectLatest { barcode ->
                    NavigationHelper.findNavController(fragment).navigate(
                        R.id.action_stockAuditFragment_to_productEditFragment,
                        bundleOf("prefill_barcode" to barcode)
                    )
                }
                return
            }
        }
    }
}
