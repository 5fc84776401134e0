/*
 * Rows of the stock audit review sheet (item_audit_review): one discrepancy each, with the product
 * name, the change to be applied ("+2", "-1") and a badge for products added during the audit.
 */
package app.stock

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R

class ReviewItemsAdapter(private val items: List<Any>) : RecyclerView.Adapter<ReviewItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReviewItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_audit_review, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ReviewItemViewHolder, position: Int) {
        val item = items[position] as StockAuditItemUiModel
        holder.nameText.text = item.product.name
        val change = item.variance
        holder.changeText.text = if (change > 0) "+$change" else change.toString()
        holder.badgeText.text = if (item.isNewItem) "NEW" else "ADJUST"
    }
}
