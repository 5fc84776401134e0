/*
 * Holds the name and phone views of one customer row, a mutable CustomerEntity that starts as
 * null, and a CustomerSelectListener. It wires the row's click once, at creation, to a
 * DispatchingClickListener that receives this holder.
 */
package app.pos.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.pos.R
import app.auth.DispatchingClickListener

class CustomerViewHolder(
    itemView: View,
    val onSelect: CustomerSelectListener,
) : RecyclerView.ViewHolder(itemView) {

    var customer: CustomerEntity? = null

    val nameText: TextView = itemView.findViewById(R.id.item_customer_selector_name)
    val phoneText: TextView = itemView.findViewById(R.id.item_customer_selector_phone)

    init {
        itemView.setOnClickListener(DispatchingClickListener(this, 13))
    }
}

/** Called with the customer of a tapped row (PosFragment's customer picker, CustomerPickHandler). */
interface CustomerSelectListener : (Any?) -> Any?
