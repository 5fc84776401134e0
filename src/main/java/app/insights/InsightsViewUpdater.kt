/*
 * Draws one state of the daily sales report onto its screen: the headline figures, the payment
 * split with shares, and one row per sale (a tap opens the sale). DailySalesFragment collects its
 * view model's state into it, and so does DashboardBinder.collectInsights.
 */
package app.insights

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.reports.DailySalesFragment
import com.oblelin.pos.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import reports.DailySalesUiState

class InsightsViewUpdater(
    private val dateLabel: TextView,
    private val metricSales: TextView,
    private val metricBills: TextView,
    private val metricAvg: TextView,
    private val metricItems: TextView,
    private val summaryCash: TextView,
    private val summaryCashPct: TextView,
    private val summaryUpiLabel: TextView?,
    private val summaryUpi: TextView,
    private val summaryUpiPct: TextView,
    private val summaryCredit: TextView,
    private val summaryCreditPct: TextView,
    private val summaryTotal: TextView,
    private val billsContainer: LinearLayout,
    private val fragment: DailySalesFragment,
    private val scope: CoroutineScope,
) : suspend (DailySalesUiState) -> Unit {

    // Every emitted state redraws the whole screen, including all sale rows.
    override suspend fun invoke(state: DailySalesUiState) {
        dateLabel.text = state.dateLabel

        metricSales.text = CurrencyFormatter.formatRupee(state.totalAmount)
        metricBills.text = state.billsCount.toString()
        metricAvg.text = CurrencyFormatter.formatRupee(state.avgAmount)
        metricItems.text = state.itemsSold.toInt().toString()

        summaryCash.text = CurrencyFormatter.formatRupee(state.cashTotal)
        // Shares are percentages from zero to 100, truncated, not rounded: 45.6 shows
        // as "45%".
        summaryCashPct.text = "${state.cashPct.toInt()}%"

        summaryUpi.text = CurrencyFormatter.formatRupee(state.upiTotal)
        summaryUpiPct.text = "${state.upiPct.toInt()}%"

        summaryCredit.text = CurrencyFormatter.formatRupee(state.creditTotal)
        summaryCreditPct.text = "${state.creditPct.toInt()}%"

        // The summary total reuses totalSales, so it always matches the headline sales
        // metric.
        summaryTotal.text = CurrencyFormatter.formatRupee(state.totalAmount)

        // Rows from the previous state are removed first; without this, every emission
        // would append a duplicate set of rows.
        billsContainer.removeAllViews()
        state.sales.forEachIndexed { index, record ->
            val itemView = fragment.layoutInflater.inflate(R.layout.item_daily_sale, billsContainer, false)

            itemView.findViewById<TextView>(R.id.text_bill_no).text = "Bill No : #${record.receiptNumber}"
            itemView.findViewById<TextView>(R.id.text_time).text = Instant.ofEpochMilli(record.createdAt).atZone(ZoneId.systemDefault()).toLocalTime().format(DateTimeFormatter.ofPattern("h:mm a"))
            itemView.findViewById<TextView>(R.id.text_payment_pill).text = record.paymentMode
            itemView.findViewById<TextView>(R.id.text_amount).text = CurrencyFormatter.formatRupee(record.totalAmount)

            // The sale's note, when it has one, shows under the bill number.
            val metaText = record.note.orEmpty()
            itemView.findViewById<TextView>(R.id.text_meta).text = metaText

            val divider = itemView.findViewById<View>(R.id.view_divider)
            // The last row hides its divider and gets a 6dp bottom margin. Inflating
            // with the container as root gives LinearLayout params, so the safe cast
            // normally succeeds.
            if (index == state.sales.size - 1) {
                divider.visibility = View.GONE
                (itemView.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = fragment.dpToPx(6)
            }

            itemView.setOnClickListener {
                // Opens the sale's detail screen, keyed by the sale id.
                fragment.findNavController().navigate(
                    R.id.saleDetailFragment,
                    bundleOf(
                        "sale_id" to record.id
                    )
                )
            }

            billsContainer.addView(itemView)
        }
    }
}
