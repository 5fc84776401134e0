/*
 * Adapter for the customer balance list, with one row layout per CustomerBalance. The customers
 * list and selectedIds are public state that callers replace before calling notifyDataSetChanged.
 * Each bind sets the name, phone, amount, avatar letter, status and colour from the balance, and
 * marks selected rows with a different background. The three callbacks pass straight to each
 * CustomerViewHolder.
 */
package app.customers

import android.text.BidiFormatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.model.CustomerBalance
import com.oblelin.pos.R

class CustomersAdapter(
    val onRecordPayment: (CustomerBalance) -> Unit,
    val onCustomerClick: (CustomerBalance) -> Unit,
    val onCustomerLongClick: (CustomerBalance) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter but mutated from outside; any change must be followed by a notify call.
     */
    val customers = ArrayList<CustomerBalance>()
    /**
     * Matched against each row's customerId during bind; replacing the set has no visible effect
     * until the rows are rebound.
     */
    var selectedIds: Set<String> = emptySet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_balance, parent, false)
        return CustomerViewHolder(view, onRecordPayment, onCustomerClick, onCustomerLongClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder only creates CustomerViewHolder.
        val viewHolder = holder as CustomerViewHolder
        val item = customers[position]
        val selected = selectedIds.contains(item.customerId)
        viewHolder.boundCustomer = item
        // Bidi wrapping keeps a right-to-left name from reordering nearby text.
        viewHolder.nameView.text = BidiFormatter.getInstance().unicodeWrap(item.name)
        viewHolder.phoneView.text = item.phone
        viewHolder.phoneView.visibility = if (item.phone.isBlank()) View.GONE else View.VISIBLE
        viewHolder.balanceView.text = CurrencyFormatter.formatMoneyShort(item.balance)

        // Set avatar letter
        viewHolder.avatarLetterView?.text = if (!item.name.isBlank()) {
            // The first character is uppercased, so "ann" shows "A"; blank names show "?".
            item.name.first().uppercase()
        } else {
            "?" // Fallback for blank names
        }

        viewHolder.lastTransactionView?.text = "Tap to view ledger & history"

        // Update balance color
        val balanceColor = when {
            item.balance > 5000 -> {
                ContextCompat.getColor(viewHolder.itemView.context, R.color.color_error)
            }
            item.balance > 0 -> {
                ContextCompat.getColor(viewHolder.itemView.context, R.color.color_error)
            }
            else -> {
                ContextCompat.getColor(viewHolder.itemView.context, R.color.color_success)
            }
        }
        viewHolder.balanceView.setTextColor(balanceColor)

        // Update status
        viewHolder.statusView?.apply {
            text = when {
                item.balance > 5000 -> "Overdue"
                item.balance > 0 -> "Due"
                else -> "Paid"
            }
            setTextColor(balanceColor)
        }

        // Set on every bind because holders are recycled; otherwise a selected background would
        // carry over to another customer's row.
        viewHolder.cardView.setBackgroundResource(
            if (selected) R.drawable.bg_card_selected else R.drawable.bg_card_elevated
        )
    }

    override fun getItemCount(): Int {
        return customers.size
    }

    /** Replaces the rows with the given list. */
    fun submitList(list: List<CustomerBalance>) {
        customers.clear()
        customers.addAll(list)
        notifyDataSetChanged()
    }

}
