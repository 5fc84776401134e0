/*
 * Suspending work that click listeners launch on a view lifecycle scope: the customer detail
 * screen's edit action, its WhatsApp payment reminder and saving its ledger PDF.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import app.model.CustomerBalance
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragmentDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

object CoroutineTasks {

    /** Opens the add/edit screen for the loaded customer; nothing happens before it is loaded. */
    suspend fun handleDetailAction(fragment: CustomerDetailFragment) {
        val customer = fragment.viewModel.uiState.value.customerBalance ?: return
        fragment.findNavController().navigate(
            CustomerDetailFragmentDirections.actionCustomerDetailToAddCustomer(customer.customerId, customer.name, customer.phone, "CUSTOMER", null)
        )
    }

    /**
     * Records the reminder for the open balance (so a later payment counts as recovered), then
     * opens WhatsApp with the reminder text for the international number.
     */
    suspend fun sendReminder(customer: CustomerBalance, phone: String, fragment: CustomerDetailFragment) {
        fragment.secondaryRepository.recordReminder(customer.customerId, customer.balance, System.currentTimeMillis())
        val message = "Dear ${customer.name}, a payment of ${CurrencyFormatter.formatMoney(customer.balance)} is due. Please pay at your earliest convenience."
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$phone?text=${Uri.encode(message)}"))
        try {
            fragment.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "WhatsApp is not available.", Toast.LENGTH_SHORT).show()
        }
    }

    /** Writes the finished ledger document to ledger_<customer id>.pdf in the documents folder and closes it. */
    suspend fun saveLedgerPdf(
        fragment: CustomerDetailFragment,
        directory: File?,
        customer: CustomerBalance,
        document: PdfDocument,
        context: Context,
    ) {
        val file = withContext(Dispatchers.IO) {
            try {
                if (directory == null) return@withContext null
                directory.mkdirs()
                val out = File(directory, "ledger_${customer.customerId}.pdf")
                FileOutputStream(out).use { document.writeTo(it) }
                out
            } catch (e: Exception) {
                null
            } finally {
                document.close()
            }
        }
        val text = if (file != null) "Ledger saved to ${file.absolutePath}" else "Could not save the ledger."
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
