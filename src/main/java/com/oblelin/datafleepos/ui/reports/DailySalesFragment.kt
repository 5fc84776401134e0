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
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.currency.CurrencyFormatter
import com.oblelin.pos.R
import com.google.android.material.datepicker.MaterialDatePicker
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import app.insights.InsightsViewUpdater
import reports.ReportsViewModel

@AndroidEntryPoint
class DailySalesFragment : HiltFragment(R.layout.fragment_daily_sales) {

    val viewModel by viewModels<ReportsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        view.findViewById<ImageView>(R.id.button_back).setOnClickListener {
            findNavController().navigateUp()
        }

        view.findViewById<View>(R.id.button_view_all_bills).setOnClickListener {
            findNavController().navigate(R.id.salesHistoryFragment)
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
        summaryUpiLabel?.text = CurrencyFormatter.createProfile().label

        dateLabel.setOnClickListener {
            // Showing a dialog fragment after the manager has saved its state throws an
            // IllegalStateException, so taps in that window are ignored.
            if (!parentFragmentManager.isStateSaved) {
                val picker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select Day")
                    .setSelection(viewModel.uiState.value.selectedDayMillis)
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
                viewModel.uiState.collectLatest(
                    InsightsViewUpdater(
                        dateLabel, metricSales, metricBills, metricAvg, metricItems,
                        summaryCash, summaryCashPct, summaryUpiLabel, summaryUpi, summaryUpiPct,
                        summaryCredit, summaryCreditPct, summaryTotal, billsContainer, this@DailySalesFragment, this
                    )
                )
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
