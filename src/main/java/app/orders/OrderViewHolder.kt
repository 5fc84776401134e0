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
    val badgeContainer: View = view.findViewById(R.id.item_order_status_badge_container)
    val statusIcon: ImageView = view.findViewById(R.id.item_order_status_icon)
    val statusBadge: TextView = view.findViewById(R.id.item_order_status_badge)
    val title: TextView = view.findViewById(R.id.item_order_title)
    val total: TextView = view.findViewById(R.id.item_order_total)
    val meta: TextView = view.findViewById(R.id.item_order_meta)
    /**
     * customerContainer and repeatBadge are nullable, so layouts without those ids still build the
     * holder and callers must null-check them.
     */
    val customerContainer: View? = view.findViewById(R.id.item_order_customer_container)
    val customerInfo: TextView = view.findViewById(R.id.item_order_customer_info)
    val repeatBadge: TextView? = view.findViewById(R.id.item_order_repeat_badge)
    val itemsContainer: LinearLayout = view.findViewById(R.id.item_order_items_container)
    val primaryButton: MaterialButton = view.findViewById(R.id.item_order_primary)
    val rejectButton: MaterialButton = view.findViewById(R.id.item_order_reject)
}
