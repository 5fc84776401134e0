/*
 * Holds the views of one expense row, found once at construction, plus the expense last bound to
 * it by ExpenseRowAdapter, and registers a long-click handler on the row.
 */
package app.expense.viewmodel

import android.view.View
import android.widget.TextView
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.pos.R
import app.customers.RowLongClickListener
import recycler.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class ExpenseViewHolder(
    view: View,
    onLongClick: (Any?) -> Any?,
) : BaseViewHolder(view) {

    /**
     * Null until the first bind; after that it is replaced on every bind.
     */
    @JvmField
    var expense: ExpenseEntity? = null
    @JvmField
    val longClickListener: (Any?) -> Any? = onLongClick
    val categoryView: TextView = itemView.findViewById(R.id.item_expense_category)
    val noteView: TextView = itemView.findViewById(R.id.item_expense_note)
    val amountView: TextView = itemView.findViewById(R.id.item_expense_amount)
    val sourceView: TextView = itemView.findViewById(R.id.item_expense_source)
    val timeView: TextView = itemView.findViewById(R.id.item_expense_time)
    /**
     * One formatter per holder, using the device's default locale.
     */
    val timeFormat: SimpleDateFormat =
        SimpleDateFormat("d MMM, h:mm a", Locale.getDefault())

    init {
        // The handler is built from this holder with mode 1.
        view.setOnLongClickListener(RowLongClickListener(this, 1))
    }
}
