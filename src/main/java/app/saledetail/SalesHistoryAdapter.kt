/*
 * Shows sales history as one flat list that mixes day header rows and sale rows, and inflates a
 * different layout for each kind. A header row summarizes its day's sales and passes the day's
 * start time to onDayClick when tapped. A sale row shows a single sale and passes that sale to
 * onSaleClick. submitItems replaces the whole list at once, together with the sync-status flag
 * that every sale row reads.
 */
package app.saledetail

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import app.util.isPaidSale
import app.util.CompareUtil.startOfDay
import java.util.Date

class SalesHistoryAdapter(
    private val onSaleClick: (SaleEntity) -> Unit,
    private val onDayClick: (Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; each DayHeader carries its own sales list, so a header is summarized
     * without scanning the rows around it.
     */
    private val rows = mutableListOf<SalesHistoryItem>()
    private var showSyncStatus: Boolean = false

    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is DayHeader -> VIEW_TYPE_HEADER
            is SaleRow -> VIEW_TYPE_SALE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == VIEW_TYPE_HEADER) {
            val view = inflater.inflate(R.layout.item_sales_day_header, parent, false)
            return SalesDayHeaderViewHolder(view, onDayClick)
        }
        val view = inflater.inflate(R.layout.item_sale, parent, false)
        return SaleViewHolder(view, onSaleClick)
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder builds for the matching
     * view type, so getItemViewType and onCreateViewHolder must stay in step.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is DayHeader -> {
                val header = holder as SalesDayHeaderViewHolder
                val summaryView = header.summaryView
                val dayStart = row.dayStart
                header.dayMillis = dayStart
                // Only a header whose dayStart equals startOfDay of the current time shows Today;
                // any other day is formatted with the holder's date format.
                header.titleView.text = if (dayStart == startOfDay(System.currentTimeMillis())) {
                    "Today"
                } else {
                    header.dateFormat.format(Date(dayStart))
                }
                val sales = row.sales
                // The total and the credit count use only sales that isPaidSale accepts, while
                // refunds are counted over all of the day's sales; PAID and REFUNDED must match
                // exactly, but UNPAID and PARTIAL ignore case.
                val countedSales = sales.filter { it.isPaidSale() }
                val paidSales = countedSales.filter { it.paymentStatus == "PAID" }
                val creditSales = countedSales.filter {
                    it.paymentStatus.equals("UNPAID", ignoreCase = true) ||
                        it.paymentStatus.equals("PARTIAL", ignoreCase = true)
                }
                val refundedSales = sales.filter { it.paymentStatus == "REFUNDED" }
                val totalAmount = countedSales.sumOf { it.totalAmount }
                val formattedTotal = CurrencyFormatter.formatMoney(totalAmount, "", "")

                // The first matching case wins: with paidSales 2, creditSales 1 and refundedSales
                // 1, the text is "2 paid (1 credit, 1 ref) · " followed by the total. With refunds
                // only, the text starts "0 paid".
                val summary = when {
                    refundedSales.isNotEmpty() && paidSales.isEmpty() && creditSales.isEmpty() -> {
                        "0 paid · ${refundedSales.size} refunded · net $formattedTotal"
                    }
                    refundedSales.isNotEmpty() && creditSales.isNotEmpty() -> {
                        "${paidSales.size} paid (${creditSales.size} credit, ${refundedSales.size} ref) · $formattedTotal"
                    }
                    refundedSales.isNotEmpty() -> {
                        "${paidSales.size} paid (${refundedSales.size} ref) · $formattedTotal"
                    }
                    creditSales.isNotEmpty() -> {
                        "${paidSales.size} paid (${creditSales.size} credit) · $formattedTotal"
                    }
                    else -> "${paidSales.size} | $formattedTotal"
                }
                summaryView.text = summary
                // The arrow follows row.expanded and shows the collapse icon while the day is
                // open.
                summaryView.setCompoundDrawablesWithIntrinsicBounds(
                    if (row.expanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more, 0, 0, 0
                )
                summaryView.compoundDrawablePadding = 16
            }
            is SaleRow -> {
                val sale = row.sale
                val customerName = row.customerName
                val saleHolder = holder as SaleViewHolder
                val customerView = saleHolder.customerView
                val syncStatusView = saleHolder.syncStatusView
                saleHolder.sale = sale
                saleHolder.titleView.text = sale.receiptNumber
                saleHolder.totalView.text = CurrencyFormatter.formatMoneyShort(sale.totalAmount)
                saleHolder.dateView.text = saleHolder.dateFormat.format(Date(sale.createdAt))
                val mode = sale.paymentMode
                val region = CurrencyFormatter.createProfile()
                // Both UPI modes use the label from the region settings; any mode not listed is
                // made readable, so NET_BANKING becomes "Net banking".
                saleHolder.paymentView.text = when (mode) {
                    "UPI_QR" -> region.upiLabel
                    "PAY_LATER" -> "Credit"
                    "DIGITAL_OTHER" -> "Digital Transfer"
                    "UPI" -> region.upiLabel
                    "CARD" -> "Card"
                    "CASH" -> "Cash"
                    "OTHER" -> "Other"
                    "SPLIT" -> "Split"
                    else -> mode.replace('_', ' ').lowercase().replaceFirstChar { it.titlecaseChar() }
                }
                // A blank name falls back to a generic label when a customer id is set, and the
                // view is hidden when neither exists; visibility is set on every path because
                // holders are recycled.
                val trimmedName = customerName?.trim()
                if (trimmedName != null && !trimmedName.isBlank()) {
                    customerView.visibility = View.VISIBLE
                    customerView.text = trimmedName
                } else {
                    val customerId = sale.customerId
                    if (customerId != null && !customerId.isBlank()) {
                        customerView.visibility = View.VISIBLE
                        customerView.text = "Customer Attached"
                    } else {
                        customerView.visibility = View.GONE
                    }
                }
                // The returns end the bind, so any step added after this block would be skipped
                // whenever sync status is shown.
                if (showSyncStatus) {
                    syncStatusView.visibility = View.VISIBLE
                    if (sale.syncStatus == "PENDING") {
                        syncStatusView.text = "\u26a0 Pending sync"
                        syncStatusView.setTextColor(Color.parseColor("#F59E0B"))
                        return
                    }
                    syncStatusView.text = "\u2601 Synced"
                    syncStatusView.setTextColor(Color.parseColor("#10B981"))
                    return
                }
                syncStatusView.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Replaces every row and redraws the whole list rather than applying changes row by row.
     */
    fun submitItems(newItems: List<SalesHistoryItem>, showSyncStatus: Boolean) {
        rows.clear()
        rows.addAll(newItems)
        this.showSyncStatus = showSyncStatus
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_SALE = 1
    }

}
