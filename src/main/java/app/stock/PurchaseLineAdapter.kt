/*
 * Lines of the purchase entry (item_purchase_line), one PurchaseItemEntity each: product name,
 * quantity × unit cost, line total, and the minus, plus and remove controls, which hand the line
 * to the callbacks given by PurchaseEntryFragment.
 */
package app.stock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.currency.CurrencyFormatter
import app.pos.ui.ItemDiffCallback
import app.pos.ui.formatDecimal
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.pos.R
import purchase.PurchaseLineViewHolder

class PurchaseLineAdapter(
    private val onMinus: (PurchaseItemEntity) -> Unit,
    private val onPlus: (PurchaseItemEntity) -> Unit,
    private val onRemove: (PurchaseItemEntity) -> Unit,
    // ItemDiffCallback kind 6 compares purchase lines by id, then by content.
) : ListAdapter<PurchaseItemEntity, PurchaseLineViewHolder>(ItemDiffCallback(6) as DiffUtil.ItemCallback<PurchaseItemEntity>) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurchaseLineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_purchase_line, parent, false))

    override fun onBindViewHolder(holder: PurchaseLineViewHolder, position: Int) {
        val line = getItem(position)
        holder.name.text = line.productName
        holder.details.text = "${formatDecimal(line.quantity)} × ${CurrencyFormatter.formatMoney(line.unitCost)}"
        holder.total.text = CurrencyFormatter.formatMoney(line.totalCost)
        holder.itemView.findViewById<View>(R.id.button_purchase_line_minus)?.setOnClickListener { onMinus(line) }
        holder.itemView.findViewById<View>(R.id.button_purchase_line_plus)?.setOnClickListener { onPlus(line) }
        holder.removeButton.setOnClickListener { onRemove(line) }
    }
}
