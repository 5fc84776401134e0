/*
 * Dispatches a click on the customer detail screen by the integer action it was built with: 0
 * navigates up, 1 runs the detail action, 2 opens a payment dialog, 3 sends a balance reminder,
 * and any other value renders the ledger as a PDF. Each branch reads a snapshot of the fragment's
 * view model state at click time. Slower work is launched on the view lifecycle scope, so it stops
 * with the view. The payment path continues through PaymentConfirmListener and then
 * PaymentMethodCallback.
 */
package app.customers

import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.auth.CoroutineTasks
import app.currency.CurrencyFormatter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.navigation.NavigationHelper
import app.ui.common.TextColors
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

/**
 * One instance is bound per button, and action alone selects the branch, so every unrecognised
 * value falls into the PDF export.
 */
class LedgerActionListener(
    private val fragment: CustomerDetailFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> NavigationHelper.findNavController(fragment).navigateUp()

            // Launched on the view lifecycle scope, so the task is cancelled if the view is
            // destroyed before it finishes.
            1 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                CoroutineTasks.handleDetailAction(fragment)
            }

            2 -> {
                // If no customer is loaded yet, the click does nothing; a zero or negative balance
                // stops with a toast, since there is nothing to pay.
                val customer = fragment.viewModel.uiState.value.customerBalance ?: return
                if (customer.balance <= 0.0) {
                    Toast.makeText(fragment.requireContext(), R.string.no_outstanding_balance, Toast.LENGTH_SHORT).show()
                    return
                }
                val input = EditText(fragment.requireContext()).apply {
                    hint = fragment.getString(R.string.payment_amount)
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // Only digits, dot and comma can be typed, and the text is parsed later by
                    // CurrencyFormatter.parseAmount, so either separator can reach it.
                    keyListener = DigitsKeyListener.getInstance("0123456789.,")
                    maxLines = 1
                    TextColors.setEditTextColors(this)
                }
                val layout = LinearLayout(fragment.requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(32, 12, 32, 0)
                    addView(input)
                }
                val dialog = AlertDialogBuilder(fragment.requireContext())
                    .setTitle(R.string.record_payment)
                    .setMessage("Balance: ${CurrencyFormatter.formatMoney(customer.balance)}")
                    .setView(layout)
                    .setPositiveButton(R.string.record_payment, PaymentConfirmListener(input, fragment, customer.balance))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                TextColors.applyDialogColors(dialog)
            }

            3 -> {
                val customer = fragment.viewModel.uiState.value.customerBalance ?: return
                if (customer.balance <= 0.0) {
                    Toast.makeText(fragment.requireContext(), "Nothing is due from ${customer.name}.", Toast.LENGTH_SHORT).show()
                    return
                }
                val country = CurrencyFormatter.phoneCountryCode("")
                // Normalise to an international number: 10 local digits get the country code prefixed
                val sendable = customer.phone.filter { it.isDigit() }.let { digits ->
                    val normalized = when {
                        // A leading 00 international prefix is dropped first, so 0012345678901
                        // becomes the 11-digit 12345678901, which is kept as is.
                        digits.startsWith("00") -> digits.drop(2)
                        else -> digits
                    }
                    when {
                        normalized.length == 10 -> country + normalized
                        // An 11-digit number with a leading 0, such as 01234567890, loses the 0
                        // and gets the country code; any length outside 10 to 15 yields null.
                        normalized.length == 11 && normalized.startsWith("0") -> country + normalized.drop(1)
                        normalized.length in 11..15 -> normalized
                        else -> null
                    }
                }
                if (sendable == null) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "Add a valid mobile number for ${customer.name} to send a reminder.",
                        Toast.LENGTH_SHORT,
                    ).show()
                    return
                }
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    CoroutineTasks.sendReminder(customer, sendable, fragment)
                }
            }

            else -> {
                val state = fragment.viewModel.uiState.value
                val customer = state.customerBalance ?: return
                val ledger = state.ledgerEntries
                val document = PdfDocument()
                // A single 300 by 600 point page: the title sits at y 25 and entries start at y 50
                // in 15-point steps, so the 30-entry cap puts the last line at y 485, inside the
                // page.
                val page = document.startPage(PdfDocument.PageInfo.Builder(300, 600, 1).create())
                val canvas = page.canvas
                val paint = Paint()
                paint.textSize = 14.0f
                paint.color = Color.BLACK
                canvas.drawText("Ledger for ${customer.name}", 10.0f, 25.0f, paint)
                paint.textSize = 10.0f
                var y = 50.0f
                for (entry in ledger.take(30)) {
                    // Any entry type other than PAYMENT is labelled Credit.
                    val label = if (entry.entryType == "PAYMENT") "Payment" else "Credit"
                    canvas.drawText("$label: ${CurrencyFormatter.format(entry.amount)}", 10.0f, y, paint)
                    y += 15.0f
                }
                document.finishPage(page)
                // Both values are read now, while the fragment is attached, because requireContext
                // throws once it is detached; getExternalFilesDir may return null when shared
                // storage is unavailable.
                val externalFilesDir = fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                val applicationContext = fragment.requireContext().applicationContext
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    CoroutineTasks.saveLedgerPdf(fragment, externalFilesDir, customer, document, applicationContext)
                }
            }
        }
    }
}
