/*
 * Row holder for a customer list; tapping the row reports its bound customer through onSelect.
 */
package app.saledetail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.pos.R

class CustomerSelectorViewHolder(view: View, val onSelect: (CustomerEntity) -> Unit) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.item_customer_selector_name)
    val phoneView: TextView = view.findViewById(R.id.item_customer_selector_phone)
    var customer: CustomerEntity? = null

    init {
        // A tap before customer is assigned does nothing, because the null check skips onSelect.
        view.setOnClickListener { customer?.let { onSelect(it) } }
    }
}
