/*
 * Applies each ExpensesUiState to the expenses screen. It copies the expense list into the
 * adapter's shared ArrayList, switches between the empty view and the list, and writes today's
 * total, cash and bank amounts.
 */
package app.expense.viewmodel

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import kotlinx.coroutines.flow.FlowCollector

class ExpensesStateCollector(
    val fragment: ExpensesFragment,
    val emptyView: View,
    val recyclerView: RecyclerView,
    val totalView: TextView,
    val cashView: TextView,
    val bankView: TextView,
) : FlowCollector<ExpensesUiState> {

    override suspend fun emit(value: ExpensesUiState) {
        val adapter = fragment.expensesAdapter
        // The expense mode of the adapter always holds a mutable ArrayList.
        val items = adapter.items as ArrayList<Any>
        // The list is cleared and refilled in place, so the adapter keeps the same list object.
        items.clear()
        items.addAll(value.expenses)
        // Every emission rebinds all rows.
        adapter.notifyDataSetChanged()
        // These two visibilities are always opposite: an empty list shows only the empty view, and
        // a non-empty list shows only the recycler.
        emptyView.visibility = if (value.expenses.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        recyclerView.visibility = if (value.expenses.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        totalView.text = CurrencyFormatter.formatMoney(value.todayTotal)
        cashView.text = fragment.getString(
            R.string.expenses_cash_value,
            CurrencyFormatter.formatMoney(value.todayCashTotal),
        )
        bankView.text = fragment.getString(
            R.string.expenses_bank_value,
            CurrencyFormatter.formatMoney(value.todayBankTotal),
        )
    }
}
