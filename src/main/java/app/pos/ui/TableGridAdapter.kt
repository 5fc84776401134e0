/*
 * Shows one card per table name and colours it by state. The active table comes first, then
 * occupied tables (a matching parked ticket, or a remote order with modified items or a positive
 * total), then available ones. Binding takes the first parked ticket for the table and the remote
 * order keyed by its name, and wires tap and long-press to the two TableActionListener callbacks
 * with the table name.
 */
package app.pos.ui

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.helpers.AppHelpers
import app.menu.PaymentUtils
import app.remote.RemoteTableOrder
import com.google.android.material.color.MaterialColors
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R

internal class TableGridAdapter(
    var tableNames: ArrayList<String>,
    val parkedTickets: List<SaleEntity>,
    var activeTable: String,
    var remoteOrders: Map<String, RemoteTableOrder>,
    val onTableClick: TableActionListener,
    val onTableLongClick: TableActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The item count equals the number of table names; parkedTickets and remoteOrders add no
     * items.
     */
    override fun getItemCount(): Int {
        return tableNames.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val viewHolder = holder as TableViewHolder
        val tableName = tableNames[position]
        viewHolder.nameText.setText(tableName)

        val isActive = tableName == activeTable
        val parked = parkedTickets.find { ticket -> AppHelpers.isTicketForTable(ticket, tableName) }
        val remote = remoteOrders[tableName]

        // Order matters: the active table always takes the first branch, even when it also has a
        // parked ticket or remote order.
        when {
            isActive -> {
                // Active
                viewHolder.statusText.setText("Active Now")
                val orange = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorPrimary,
                )
                val white = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorOnPrimary,
                )
                viewHolder.statusText.setTextColor(white)
                viewHolder.nameText.setTextColor(white)

                // Shows the first strictly positive amount, parked before remote. For example,
                // parked 0.0 and remote 12.5 show 12.5, and if neither is positive the amount is
                // hidden.
                val amount = parked?.totalAmount?.takeIf { amt -> amt > 0 }
                    ?: remote?.totalAmount?.takeIf { amt -> amt > 0 }
                if (amount != null) {
                    viewHolder.amountText.visibility = View.VISIBLE
                    viewHolder.amountText.setText(
                        PaymentUtils.formatCurrencyAmount(amount)
                    )
                    viewHolder.amountText.setTextColor(white)
                } else {
                    viewHolder.amountText.visibility = View.GONE
                }

                viewHolder.card.setCardBackgroundColor(orange)
                viewHolder.card.setStrokeColor(0)
            }
            parked != null || (remote != null && (remote.itemCount > 0 ||
                    remote.totalAmount > 0))
            -> {
                // Occupied
                viewHolder.statusText.setText("Occupied")
                val red = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorError,
                )
                val white = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorOnError,
                )
                viewHolder.statusText.setTextColor(white)
                viewHolder.nameText.setTextColor(white)
                viewHolder.amountText.visibility = View.VISIBLE
                // Falls back only on null. A parked ticket with 0.0 shows 0.0 even if the remote
                // order has a total, and with no parked ticket the remote total is shown.
                val amt = parked?.totalAmount ?: remote?.totalAmount ?: 0.0
                viewHolder.amountText.setText(PaymentUtils.formatCurrencyAmount(amt))
                viewHolder.amountText.setTextColor(white)
                viewHolder.card.setCardBackgroundColor(red)
                viewHolder.card.setStrokeColor(0)
            }
            else -> {
                // Available
                viewHolder.statusText.setText("Available")
                // Every branch sets text colours, amount visibility, card colour and stroke
                // itself, so nothing from an earlier bind of this holder carries over. Only this
                // state draws a border.
                val gray = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorOnSurfaceVariant,
                )
                val darkText = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorOnSurface,
                )
                val surface = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorSurface,
                )
                val border = MaterialColors.getColor(
                    viewHolder.itemView,
                    R.attr.colorOutlineVariant,
                )
                viewHolder.statusText.setTextColor(gray)
                viewHolder.nameText.setTextColor(darkText)
                viewHolder.amountText.visibility = View.GONE
                viewHolder.card.setCardBackgroundColor(surface)
                viewHolder.card.setStrokeColor(border)
            }
        }

        viewHolder.card.setOnClickListener { onTableClick(tableName) }
        // Returning true marks the long press as consumed, so it doesn't also fire the tap
        // listener.
        viewHolder.card.setOnLongClickListener {
            onTableLongClick(tableName)
            true
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false, so the parent only supplies layout params and the view is not
        // added to it here.
        val inflate =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_table_grid,
                parent,
                false
            )
        return TableViewHolder(inflate)
    }
}
