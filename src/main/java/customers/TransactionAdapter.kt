/*
 * The customer detail screen's transaction list: one row per ledger entry, "Credit" or "Payment"
 * with its date and note, and the amount in red (credit given) or green (payment received).
 * mode is the list style the detail screen asks for; 0 is the full list.
 */
package customers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.pos.R
import java.text.DateFormat
import java.util.Date

class TransactionAdapter(val mode: Int) : RecyclerView.Adapter<TransactionAdapter.Holder>() {
    /** The rows; callers that change it in place follow with a notify call. */
    val items = ArrayList<CustomerLedgerEntity>()

    fun submitList(entries: List<CustomerLedgerEntity>) {
        items.clear()
        items.addAll(entries)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.transaction_title)
        val amount: TextView = view.findViewById(R.id.transaction_amount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_transaction, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = items[position]
        val isPayment = entry.entryType == "PAYMENT"
        val date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(entry.createdAt))
        holder.title.text = buildString {
            append(if (isPayment) "Payment" else "Credit").append(" · ").append(date)
            if (entry.note.isNotBlank()) append("\n").append(entry.note)
        }
        holder.amount.text = CurrencyFormatter.formatMoney(entry.amount)
        holder.amount.setTextColor(ContextCompat.getColor(holder.itemView.context, if (isPayment) R.color.color_success else R.color.color_error))
    }
}
