/*
 * Holds the text views of one sale row and passes a click on the row to onClick with the sale
 * currently bound.
 */
package app.saledetail

import android.view.View
import android.widget.TextView
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class SaleViewHolder(view: View, val onClick: (SaleEntity) -> Unit) : ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.item_sale_title)
    val totalView: TextView = view.findViewById(R.id.item_sale_total)
    val dateView: TextView = view.findViewById(R.id.item_sale_datetime)
    val paymentView: TextView = view.findViewById(R.id.item_sale_payment)
    val customerView: TextView = view.findViewById(R.id.item_sale_customer)
    val syncStatusView: TextView = view.findViewById(R.id.item_sale_sync_status)
    /**
     * Set when the row is bound; while it is null, clicks do nothing.
     */
    var sale: SaleEntity? = null
    /**
     * Uses the device's default locale and is created once for each holder.
     */
    val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.getDefault())

    init {
        // Sale is read at click time, so after the holder is reused the callback gets the newly
        // bound sale.
        view.setOnClickListener { sale?.let(onClick) }
    }
}
