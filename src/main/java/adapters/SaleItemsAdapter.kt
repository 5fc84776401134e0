/*
 * The line items of the sale detail screen: name, quantity times unit price, and line total, in
 * app.saledetail.SaleDetailViewHolder rows. updateItems swaps in the lines of the reloaded sale.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.saledetail.SaleDetailViewHolder
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.pos.R

class SaleItemsAdapter(private var items: List<SaleItemEntity>) : RecyclerView.Adapter<SaleDetailViewHolder>() {

    fun updateItems(newItems: List<SaleItemEntity>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleDetailViewHolder =
        SaleDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sale_detail, parent, false))

    override fun onBindViewHolder(holder: SaleDetailViewHolder, position: Int) {
        val item = items[position]
        holder.nameView.text = item.variantName?.let { "${item.productName} ($it)" } ?: item.productName
        val quantity = if (item.quantity % 1.0 == 0.0) item.quantity.toLong().toString() else item.quantity.toString()
        holder.qtyPriceView.text = "$quantity x ${CurrencyFormatter.formatMoney(item.unitPrice)}"
        holder.totalView.text = CurrencyFormatter.formatMoney(item.lineTotal)
    }
}
