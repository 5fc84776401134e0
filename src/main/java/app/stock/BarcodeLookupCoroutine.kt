/*
 * Sends barcodes to the audit fragment's view model, either one supplied directly or one from the
 * fragment's scanner. A scan failure is shown as a short toast unless its message is blank or
 * mentions "cancel" in any letter case, so a user-cancelled scan stays quiet.
 */
package app.stock

import android.widget.Toast
import com.oblelin.datafleepos.ui.products.StockAuditFragment

internal class BarcodeLookupCoroutine(val kind: Int, val fragment: StockAuditFragment) {

    suspend fun lookupBarcode(barcode: String) {
        fragment.auditViewModel.processBarcode(barcode)
    }

    suspend fun scanAndLookup() {
        fragment.barcodeScanner.scanWithRetry(fragment.requireActivity())
            .onSuccess { barcode ->
                fragment.auditViewModel.processBarcode(barcode)
            }.onFailure { error ->
                val message = error.message.orEmpty()
                if (message.isNotBlank() && !message.contains("cancel", ignoreCase = true)) {
                    Toast.makeText(
                        fragment.requireContext(),
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }
}
