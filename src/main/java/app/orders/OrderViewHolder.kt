/*
 * Holds the views of one order row, each looked up once by id when the holder is created, so
 * binding code can reuse them without searching again.
 */
package app.orders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import recycler.BaseViewHolder

class OrderViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Fields typed non-null throw NullPointerException at construction if the inflated layout
     * lacks their id.
     */
    val statusChipContainer: View = view.findViewById(R.id.item_order_status_badge_container)
    val statusIcon: ImageView = view.findViewById(R.id.item_order_status_icon)
    val statusChip: TextView = view.findViewById(R.id.item_order_status_badge)
    val titleText: TextView = view.findViewById(R.id.item_order_title)
    val subtotalText: TextView = view.findViewById(R.id.item_order_total)
    val subtitleText: TextView = view.findViewById(R.id.item_order_meta)
    /**
     * customerContainer and repeatBadge are nullable, so layouts without those ids still build the
     * holder and callers must null-check them.
     */
    val customerContainer: View? = view.findViewById(R.id.item_order_customer_container)
    val customerRow: TextView = view.findViewById(R.id.item_order_customer_info)
    val repeatBadge: TextView? = view.findViewById(R.id.item_order_repeat_badge)
    val itemsContainer: LinearLayout = view.findViewById(R.id.item_order_items_container)
    val actionButton: MaterialButton = view.findViewById(R.id.item_order_primary)
    val rejectButton: MaterialButton = view.findViewById(R.id.item_order_reject)
}
