/*
 * Rows of the stock audit list (item_stock_audit), one StockAuditItemUiModel each. The row's plus
 * and minus buttons and its count field report a new count; a step of one goes to onIncrement or
 * onDecrement, any other count, a confirmed match or a reset goes to onSelect with the item as it
 * should become.
 */
package app.stock

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.pos.ui.ItemDiffCallback
import com.oblelin.pos.R

class LineItemAdapter(
    private val onSelect: (StockAuditItemUiModel) -> Unit,
    private val onIncrement: (StockAuditItemUiModel) -> Unit,
    private val onDecrement: (StockAuditItemUiModel) -> Unit,
    // ItemDiffCallback kind 8 compares audit rows by product id, then by content.
) : ListAdapter<StockAuditItemUiModel, AuditItemViewHolder>(ItemDiffCallback(8) as DiffUtil.ItemCallback<StockAuditItemUiModel>) {

    private fun itemOf(productId: String) = currentList.firstOrNull { it.product.id == productId }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuditItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_audit, parent, false)
        return AuditItemViewHolder(
            view,
            onCountChanged = { productId, count ->
                itemOf(productId)?.let { item ->
                    when {
                        item.isCounted && count == item.physicalCount + 1 -> onIncrement(item)
                        item.isCounted && count == item.physicalCount - 1 -> onDecrement(item)
                        else -> onSelect(item.copy(physicalCount = count, isCounted = true))
                    }
                }
            },
            onConfirmMatch = { productId ->
                itemOf(productId)?.let { onSelect(it.copy(physicalCount = it.product.stockQuantity, isCounted = true)) }
            },
            onResetToUncounted = { productId -> itemOf(productId)?.let { onSelect(it.copy(isCounted = false)) } },
        )
    }

    override fun onBindViewHolder(holder: AuditItemViewHolder, position: Int) {
        val item = getItem(position)
        val product = item.product
        holder.item = item
        val view = holder.itemView
        view.findViewById<TextView>(R.id.text_audit_product_name).text = product.name
        view.findViewById<TextView>(R.id.text_audit_product_meta).text =
            listOf(product.sku, product.barcode, product.category).filter { it.isNotBlank() }.joinToString(" · ")
        view.findViewById<TextView>(R.id.text_audit_product_price).text = product.price.toString()
        view.findViewById<TextView>(R.id.text_audit_system_stock).text = "System: ${product.stockQuantity}"
        view.findViewById<TextView>(R.id.text_audit_variance_badge).text = when {
            !item.isCounted -> "Not counted"
            item.variance == 0.0 -> "Match"
            item.variance > 0 -> "+${item.variance}"
            else -> item.variance.toString()
        }
        // Writing the count must not echo back as an edit.
        holder.hasPendingEdit = true
        view.findViewById<EditText>(R.id.input_audit_physical_count).setText(if (item.isCounted) item.physicalCount.toString() else "")
        holder.hasPendingEdit = false
    }

}
