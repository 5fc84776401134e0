/*
 * Renders each CustomersUiState from a flow onto the customers screen. It refills the fragment's
 * adapter and switches between the empty-state text and the list. When customers exist, it fills
 * the due and overdue totals. It shows the delete button instead of the default actions while any
 * rows are selected. The views come in through the constructor, and CustomersUiBinder supplies
 * them.
 */
package app.customers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.pos.R
import kotlinx.coroutines.flow.FlowCollector

class CustomersListCollector(
    val fragment: CustomersFragment,
    val emptyStateView: TextView,
    val listView: RecyclerView,
    val summaryView: View,
    val totalDueView: TextView,
    val countView: TextView,
    val dueSummaryView: TextView,
    val overdueSummaryView: TextView,
    val rootView: View,
    val defaultActionsView: View
) : FlowCollector<CustomersUiState> {

    override suspend fun emit(value: CustomersUiState) {
        val customerAdapter = fragment.customerAdapter
        // The list is cleared and refilled in place, so notifyDataSetChanged below is required or
        // the RecyclerView keeps showing stale rows.
        customerAdapter.customers.clear()
        customerAdapter.customers.addAll(value.customers)
        customerAdapter.selectedIds = value.selectedCustomerIds
        customerAdapter.notifyDataSetChanged()

        val customers = value.customers
        emptyStateView.visibility = if (customers.isEmpty()) View.VISIBLE else View.GONE
        listView.visibility = if (customers.isEmpty()) View.GONE else View.VISIBLE
        if (customers.isNotEmpty()) {
            summaryView.visibility = View.VISIBLE
            // Only positive balances count. For balances 200, -50 and 6000, totalDue is 6200 and
            // overdue is 6000 from the single row above 5000.
            val withBalance = customers.filter { it.balance > 0.0 }
            val totalDue = withBalance.sumOf { it.balance }
            // Balances above 5000 count as overdue
            val overdue = withBalance.filter { it.balance > 5000.0 }
            val totalOverdue = overdue.sumOf { it.balance }
            totalDueView.text = CurrencyFormatter.formatMoneyShort(totalDue)
            // Pluralised by count: 1 gives "1 customer", 3 gives "3 customers".
            countView.text = customers.size.toString() + " customer" + (if (customers.size == 1) "" else "s")
            dueSummaryView.text = CurrencyFormatter.formatMoneyShort(totalDue)
            overdueSummaryView.text = CurrencyFormatter.formatMoneyShort(totalOverdue)
            // The safe call skips this line when the layout has no such view.
            rootView.findViewById<TextView>(R.id.customers_list_summary)?.text =
                customers.size.toString() + " customer" + (if (customers.size == 1) "" else "s") + " \u2022 Sorted by due amount"
        } else {
            summaryView.visibility = View.GONE
        }
        val deleteButton = rootView.findViewById<View>(R.id.button_delete_customers)
        if (value.selectedCustomerIds.isNotEmpty()) {
            defaultActionsView.visibility = View.GONE
            deleteButton.visibility = View.VISIBLE
            // A new listener is set on every emission, so the handler always holds the latest
            // state, including its selectedIds.
            deleteButton.setOnClickListener(ClickHandler(0, fragment, value))
        } else {
            defaultActionsView.visibility = View.VISIBLE
            deleteButton.visibility = View.GONE
        }
    }

}
