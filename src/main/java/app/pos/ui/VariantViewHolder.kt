/*
 * Holds the two text views of a variant row and passes each tap on the row to the given callback
 * as the row's adapter position.
 */
package app.pos.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.expense.viewmodel.ExpenseRowAdapter
import com.oblelin.pos.R

class VariantViewHolder(
    onClick: ExpenseRowAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val chipGroupModifiers: TextView = view.findViewById(R.id.text_variant_values)
    val txtSubtotal: TextView = view.findViewById(R.id.text_variant_price)

    init {
        view.setOnClickListener {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the row has no position, and
            // that value is passed on unchanged.
            onClick(adapterPosition)
        }
    }
}
