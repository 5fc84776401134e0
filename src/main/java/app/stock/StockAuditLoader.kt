package app.stock

import com.oblelin.datafleepos.ui.products.StockAuditFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Collects one of the stock audit fragment's event streams, chosen by [mode]. */
class StockAuditLoader(
    private val fragment: StockAuditFragment,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each branch suspends inside collectLatest, so a new emission cancels handling of the
     * previous one. Audit events and audit results share StockAuditPrefillCoroutine and are told
     * apart by its flag, 0 or 1.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                fragment.getAuditViewModel().auditEvents.collectLatest(
                    StockAuditPrefillCoroutine(fragment, 0)
                )
                return
            }

            1 -> {
                // Scanner input comes from the fragment's barcodeWedgeInterceptor rather than the
                // view model, and BarcodeLookupCoroutine handles each scanned value.
                val barcodeWedgeInterceptor = fragment.barcodeWedgeInterceptor
                barcodeWedgeInterceptor.flow.collectLatest(
                    BarcodeLookupCoroutine(fragment, 0)
                )
                return
            }

            else -> {
                fragment.getAuditViewModel().auditResults.collectLatest(
                    StockAuditPrefillCoroutine(fragment, 1)
                )
                return
            }
        }
    }
}
