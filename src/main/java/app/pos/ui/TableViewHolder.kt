/*
 * Holds a table tile's card and its name, status and amount text views, looked up once when the
 * holder is built.
 */
package app.pos.ui

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView

class TableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The item's root view must be a MaterialCardView, or this cast throws.
     */
    val card: MaterialCardView = view as MaterialCardView
    val nameText: TextView = view.findViewById(R.id.text_table_name)
    val statusText: TextView = view.findViewById(R.id.text_table_status)
    val amountText: TextView = view.findViewById(R.id.text_table_amount)
}
