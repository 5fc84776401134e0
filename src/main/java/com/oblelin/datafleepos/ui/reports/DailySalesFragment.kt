/*
 * Builds a daily sales report for one chosen day and redraws it from the view model's UI state on
 * each emission. Tapping the date label opens a date picker, and the chosen day is passed to the
 * view model. Each state shows headline metrics, a cash, UPI and credit payment split with
 * percentages, and one inflated row per sale. Rows open either a purchase or a bill detail screen
 * depending on the sale's kind. Back and view-all buttons navigate up or to the daily purchases
 * screen.
 */
package com.oblelin.datafleepos.ui.reports

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import com.oblelin.pos.R
import com.google.android.material.datepicker.MaterialDatePicker
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch
import reports.ReportsViewModel
import reports.SaleKind

@AndroidEntryPoint
class DailySalesFragment : Fragment(R.layout.fragment_daily_sales) {

    private val viewModel by viewModels<ReportsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        view.findViewById<ImageView>(R.id.button_back).setOnClickListener {
            findNavController().navigateUp()
        }

        view.findViewById<View>(R.id.button_view_all_bills).setOnClickListener {
            findNavController().navigate(R.id.dailyPurchases)
        }

        val billsContainer = view.findViewById<LinearLayout>(R.id.layout_bills_container)
        val dateLabel = view.findViewById<TextView>(R.id.text_date_label)
        val metricSales = view.findViewById<TextView>(R.id.text_metric_sales)
        val metricBills = view.findViewById<TextView>(R.id.text_metric_bills)
        val metricAvg = view.findViewById<TextView>(R.id.text_metric_avg)
        val metricItems = view.findViewById<TextView>(R.id.text_metric_items)
        
        val summaryCash = view.findViewById<TextView>(R.id.text_summary_cash)
        val summaryCashPct = view.findViewById<TextView>(R.id.text_summary_cash_pct)
        val summaryUpiLabel = view.findViewById<TextView>(R.id.text_summary_upi_label)
        val summaryUpi = view.findViewById<TextView>(R.id.text_summary_upi)
        val summaryUpiPct = view.findViewById<TextView>(R.id.text_summary_upi_pct)
        val summaryCredit = view.findViewById<TextView>(R.id.text_summary_credit)
        val summaryCreditPct = view.findViewById<TextView>(R.id.text_summary_credit_pct)
        val summaryTotal = view.findViewById<TextView>(R.id.text_summary_total)

        // The UPI row's label comes from CurrencyFormatter at runtime rather than from the layout.
        summaryUpiLabel?.text = CurrencyFormatter.currencyInfo(3, null, null).label

        dateLabel.setOnClickListener {
            // Showing a dialog fragment after the manager has saved its state throws an
            // IllegalStateException, so taps in that window are ignored.
            if (!parentFragmentManager.isStateSaved) {
                val picker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select Day")
                    .setSelection(viewModel.selectedDate.value)
                    .build()
                
                // The picker reports the chosen day as milliseconds at UTC midnight. Reading the
                // fields in UTC keeps the same day; a local time zone west of UTC would turn 0
                // millis into 31 December 1969 instead of 1 January 1970. Calendar.MONTH starts at
                // zero, hence the plus one.
                picker.addOnPositiveButtonClickListener { selection ->
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    calendar.timeInMillis = selection
                    viewModel.setDate(LocalDate.of(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    ))
                }
                
                // Because of the isStateSaved check above, this runs only while the manager can
                // still commit transactions.
                picker.show(parentFragmentManager, "DailySalesFragment")
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every emitted state redraws the whole screen, including all sale rows.
                viewModel.uiState.collect { state ->
                    dateLabel.text = state.selectedDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy"))
                    
                    metricSales.text = CurrencyFormatter.formatRupee(state.totalSales)
                    metricBills.text = state.billCount.toString()
                    metricAvg.text = CurrencyFormatter.formatRupee(state.avgBill)
                    metricItems.text = state.itemsSoldCount.toString()
                    
                    summaryCash.text = CurrencyFormatter.formatRupee(state.paymentSplit.cash)
                    // Shares are fractions from zero to one, and the percentage is truncated, not
                    // rounded: 0.456 shows as "45%".
                    summaryCashPct.text = "${(state.paymentSplit.cashPct * 100).toInt()}%"
                    
                    summaryUpi.text = CurrencyFormatter.formatRupee(state.paymentSplit.upi)
                    summaryUpiPct.text = "${(state.paymentSplit.upiPct * 100).toInt()}%"
                    
                    summaryCredit.text = CurrencyFormatter.formatRupee(state.paymentSplit.credit)
                    summaryCreditPct.text = "${(state.paymentSplit.creditPct * 100).toInt()}%"
                    
                    // The summary total reuses totalSales, so it always matches the headline sales
                    // metric.
                    summaryTotal.text = CurrencyFormatter.formatRupee(state.totalSales)

                    // Rows from the previous state are removed first; without this, every emission
                    // would append a duplicate set of rows.
                    billsContainer.removeAllViews()
                    state.sales.forEachIndexed { index, record ->
                        val itemView = layoutInflater.inflate(R.layout.item_daily_sale, billsContainer, false)
                        
                        itemView.findViewById<TextView>(R.id.text_bill_no).text = "Bill No : #${record.sale.billNumber}"
                        itemView.findViewById<TextView>(R.id.text_time).text = record.sale.paidAt.toLocalTime().format(DateTimeFormatter.ofPattern("h:mm a"))
                        itemView.findViewById<TextView>(R.id.text_payment_pill).text = record.paymentMethod
                        itemView.findViewById<TextView>(R.id.text_amount).text = CurrencyFormatter.formatRupee(record.finalTotal)
                        
                        // Up to three lines shows the preview alone. With five lines it shows
                        // "preview + 2 more".
                        val metaText = if (record.linesCount <= 3) {
                            record.itemPreview
                        } else {
                            "${record.itemPreview} + ${record.linesCount - 3} more"
                        }
                        itemView.findViewById<TextView>(R.id.text_meta).text = metaText
                        
                        val divider = itemView.findViewById<View>(R.id.view_divider)
                        // The last row hides its divider and gets a 6dp bottom margin. Inflating
                        // with the container as root gives LinearLayout params, so the safe cast
                        // normally succeeds.
                        if (index == state.sales.size - 1) {
                            divider.visibility = View.GONE
                            (itemView.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = dpToPx(6)
                        }

                        itemView.setOnClickListener {
                            // Purchases open purchase detail keyed by billNumber, and other kinds
                            // open bill detail keyed by accountabilityId. Both pass "DAILY_SALES"
                            // as the source.
                            val destination = if (record.kind == SaleKind.PURCHASE) R.id.purchaseDetail else R.id.billDetail
                            val billId = if (record.kind == SaleKind.PURCHASE) record.sale.billNumber else record.sale.accountabilityId
                            
                            findNavController().navigate(
                                destination,
                                bundleOf(
                                    "billId" to billId,
                                    "source" to "DAILY_SALES"
                                )
                            )
                        }

                        billsContainer.addView(itemView)
                    }
                }
            }
        }
    }

    /**
     * Scales by screen density and truncates the result, so 6dp at density 2.625 gives 15.75,
     * which becomes 15px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }
}
