/*
 * Renders each emitted customer detail state into the header, status badge, since line and totals
 * views, then refills the transaction adapter with the state's ledger entries. Customer fields are
 * updated only when a customer is present, but the ledger list is replaced on every emission. The
 * views are passed in by LedgerBindingCoroutine and must stay valid while collection runs.
 */
package app.customers

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.pos.R
import kotlinx.coroutines.flow.FlowCollector

class LedgerSummaryCollector(
    private val nameView: TextView,
    private val initialView: TextView,
    private val titleView: TextView,
    private val phoneView: TextView,
    private val balanceView: TextView,
    private val fragment: CustomerDetailFragment,
    private val statusView: TextView,
    private val sinceView: TextView?,
    private val dividerView: View?,
    private val totalCreditView: TextView,
    private val totalPaymentView: TextView,
    private val balanceTotalView: TextView,
) : FlowCollector<CustomerDetailUiState> {

    override suspend fun emit(value: CustomerDetailUiState) {
        val customer = value.customerBalance
        val ledger = value.ledgerEntries
        if (customer != null) {
            val balance = customer.balance
            val phone = customer.phone

            nameView.setText(customer.name)
            // Takes the first character of the name in upper case, falling back to C for an empty
            // name.
            val initial = customer.name.firstOrNull()?.toString()?.uppercase(java.util.Locale.ROOT) ?: "C"
            initialView.setText(initial)

            titleView.setText(customer.name)
            phoneView.setText(phone)
            if (phone.isBlank()) {
                phoneView.setVisibility(View.GONE)
            } else {
                phoneView.setVisibility(View.VISIBLE)
            }

            balanceView.setText(CurrencyFormatter.formatMoney(balance))

            val context = fragment.requireContext()
            // The thresholds are strict: 5000.01 is OVERDUE, 5000.00 and 0.01 are DUE, and a zero
            // or negative balance shows PAID.
            if (balance > 5000.0) {
                statusView.setText("OVERDUE")
                statusView.setTextColor(ContextCompat.getColor(context, R.color.color_error))
                statusView.setBackgroundResource(R.drawable.bg_red_light_rounded)
            } else if (balance > 0.0) {
                statusView.setText("DUE")
                statusView.setTextColor(ContextCompat.getColor(context, R.color.color_warning))
                statusView.setBackgroundResource(R.drawable.bg_orange_light_rounded)
            } else {
                statusView.setText("PAID")
                statusView.setTextColor(ContextCompat.getColor(context, R.color.color_success))
                statusView.setBackgroundResource(R.drawable.bg_green_light_rounded)
            }

            val creditEntries = ledger.filter { it.entryType == "CREDIT" }
            if (balance > 0.0) {
                // The since date comes from the earliest credit by createdAt; if there is no
                // credit, or its timestamp is zero or negative, the text falls back to Payment
                // Due.
                val oldestCredit = creditEntries.minByOrNull { it.createdAt }
                if (oldestCredit != null && oldestCredit.createdAt > 0L) {
                    // A new formatter is built on each emission and uses the device locale for the
                    // month name.
                    val dateFormat = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
                    sinceView?.setText("Since ${dateFormat.format(java.util.Date(oldestCredit.createdAt))}")
                } else {
                    sinceView?.setText("Payment Due")
                }
                dividerView?.setVisibility(View.VISIBLE)
            } else {
                sinceView?.setText("All dues cleared")
                dividerView?.setVisibility(View.VISIBLE)
            }

            // The totals count only CREDIT and PAYMENT entries; entries of any other type appear
            // in the list but in neither sum.
            val totalCredit = creditEntries.fold(0.0) { acc, entry -> acc + entry.amount }
            val paymentEntries = ledger.filter { it.entryType == "PAYMENT" }
            val totalPayment = paymentEntries.fold(0.0) { acc, entry -> acc + entry.amount }

            totalCreditView.setText(CurrencyFormatter.formatMoney(totalCredit))
            totalPaymentView.setText(CurrencyFormatter.formatMoney(totalPayment))
            balanceTotalView.setText(CurrencyFormatter.formatMoney(balance))
        }

        val adapter = fragment.transactionAdapter
        @Suppress("UNCHECKED_CAST")
        val ledgerList = adapter.items as ArrayList<CustomerLedgerEntity>
        ledgerList.clear()
        ledgerList.addAll(ledger)
        adapter.notifyDataSetChanged()
    }
}
