/*
 * Holds one customer row's views, looked up once when the holder is created. The avatar,
 * last-transaction and status views are nullable so layouts lacking them still bind. The adapter
 * sets boundCustomer on every bind, and the click listeners read it only when tapped, so a
 * recycled holder reports the customer it currently shows.
 */
package app.customers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.CustomerBalance
import com.oblelin.pos.R

class CustomerViewHolder(
    view: View,
    onRecordPayment: (CustomerBalance) -> Unit,
    val onCustomerClick: (CustomerBalance) -> Unit,
    val onCustomerLongClick: (CustomerBalance) -> Unit
) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.item_customer_name)
    val phoneView: TextView = view.findViewById(R.id.item_customer_phone)
    val balanceView: TextView = view.findViewById(R.id.item_customer_balance)
    val avatarLetterView: TextView? = view.findViewById(R.id.item_customer_avatar_letter)
    val lastTransactionView: TextView? = view.findViewById(R.id.item_customer_last_transaction)
    val statusView: TextView? = view.findViewById(R.id.item_customer_status)
    val cardView: View = view.findViewById(R.id.customer_card)

    /**
     * Stays null until the first bind, and clicks before then do nothing.
     */
    var boundCustomer: CustomerBalance? = null

    init {
        view.setOnClickListener {
            boundCustomer?.let(onCustomerClick)
        }
        // Returning true consumes the long press, so a plain click is not also delivered.
        view.setOnLongClickListener {
            boundCustomer?.let(onCustomerLongClick)
            true
        }
    }
}
