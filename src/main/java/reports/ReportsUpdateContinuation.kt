/*
 * Acts as a suspending callback with two jobs, chosen by mode. Given a CoroutineScope, it starts
 * a coroutine in that scope that renders each state of the fragment's view model onto the same
 * views. Given a ReportsUiState, it draws the state onto the report
 * screen. A locked state shows an upsell dialog once and then stops. Otherwise it fills, in order,
 * the header, the totals, the trend badges, the payment totals, the pie chart, the sales line
 * chart, the top-item rows and the per-day rows. The fragment supplies money formatting, date
 * formats and row building.
 */
package reports

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dashboard.DialogDismissClickListener
import app.drawer.DrawerItemClickListener
import app.menu.FragmentDialogListener
import app.menu.PaymentUtils
import app.model.OutstandingStatuses
import app.profit.updateProfitView
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.pos.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds every view that render writes to, plus the mode selector. Implementing suspend (Any?) ->
 * Unit lets one object serve as a suspending callback whose argument type depends on mode.
 */
class ReportsUpdateContinuation(
    
    private val reportsFragment: ReportsFragment,
    
    private val headerTitleView: TextView,
    
    private val headerSubtitleView: TextView,
    
    private val grossTotalView: TextView,
    
    private val moneyValueView: TextView,
    
    private val moneyLabelView: TextView?,
    
    private val billCountView: TextView,
    
    private val averageBillView: TextView,
    
    private val averageView: TextView,
    
    private val customerCountView: TextView,
    
    private val morningSalesView: TextView,
    
    private val afternoonSalesView: TextView,
    
    private val eveningSalesView: TextView,
    
    private val nightSalesView: TextView,
    
    private val lateSalesView: TextView,
    
    private val cashTotalView: TextView,
    
    private val upiTotalView: TextView,
    
    private val salesTotalView: TextView,
    
    private val profitRow: View,
    
    private val profitView: TextView,
    
    private val grossProfitView: TextView,
    
    private val totalProfitView: TextView,
    
    private val paymentPieChart: PieChart,
    
    private val salesLineChart: LineChart,
    
    private val salesListLayout: LinearLayout,
    
    private val topItemsLayout: LinearLayout,
    private val mode: Int,
) : suspend (Any?) -> Unit {

    // Mode 0 renders a ReportsUiState; any other mode starts the report jobs in the given scope.
    override suspend fun invoke(value: Any?) {
        when (mode) {
            // The cast throws ClassCastException when mode 0 receives anything other than a
            // ReportsUiState, null included, so each caller must pair the mode with the matching
            // argument.
            0 -> render(value as ReportsUiState)
            else -> {
                val scope = value as CoroutineScope
                // The loader collects the view model's state into this instance's render, so the
                // same views are drawn on every emission; collection ends when the scope is
                // cancelled.
                scope.launch { reportsFragment.viewModel.uiState.collect { render(it) } }
            }
        }
    }

    private fun render(uiState: ReportsUiState) {
        // A locked state never touches the report views. The method returns after this block
        // whether or not the dialog was shown.
        if (uiState.isLocked) {
            // hiltInjected is used here as a shown-once flag. It is set before the dialog is
            // built, so later locked states skip the dialog while it stays true. isAdded guards
            // requireContext, which throws when the fragment is detached.
            if (!reportsFragment.hiltInjected && reportsFragment.isAdded) {
                reportsFragment.hiltInjected = true

                // With a null parent, the layout params of the inflated root are not applied. The
                // dialog window becomes the container instead.
                val rootView = reportsFragment.layoutInflater.inflate(R.layout.dialog_feature_locked, null)
                // Every lookup uses ?., so a layout that lacks one of these ids skips that text
                // instead of failing.
                rootView.findViewById<TextView>(R.id.text_locked_title)?.text = "Reports & Analytics"
                rootView.findViewById<TextView>(R.id.text_locked_subtitle)?.text =
                    "Included with Example Till Plus"
                rootView.findViewById<TextView>(R.id.text_locked_description)?.text =
                    "Detailed sales trends, top-selling items, payment breakdown, and business profit analytics are available on Example Till Plus."
                rootView.findViewById<TextView>(R.id.text_benefit_1)?.text =
                    "Daily, weekly & monthly sales charts"
                rootView.findViewById<TextView>(R.id.text_benefit_2)?.text =
                    "Top-selling items & profit margins"
                rootView.findViewById<TextView>(R.id.text_benefit_3)?.text =
                    "Automatic Cloud Sync across devices"
                rootView.findViewById<TextView>(R.id.text_benefit_4)?.text =
                    "100% Ad-Free uninterrupted billing"

                val builder = MaterialAlertDialogBuilder(reportsFragment.requireContext())
                builder.setView(rootView)
                builder.setOnDismissListener(FragmentDialogListener(reportsFragment, 2))

                // The dialog must exist before the button listeners are attached, because each
                // listener is constructed with it.
                val dialog = builder.create()
                // A transparent window background lets the inflated layout's own background show
                // instead of the default window background.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                rootView.findViewById<View>(R.id.button_close_locked_dialog)?.setOnClickListener(
                    DialogDismissClickListener(dialog, 5)
                )
                rootView.findViewById<View>(R.id.button_dismiss_locked)?.setOnClickListener(
                    DialogDismissClickListener(dialog, 6)
                )
                rootView.findViewById<View>(R.id.button_explore_plans)?.setOnClickListener(
                    DrawerItemClickListener(20, dialog, reportsFragment)
                )

                // This is reached only on a locked render while the fragment is attached and the
                // flag was still false.
                dialog.show()
            }
            return
        }

        
        val totalSales = uiState.totalSales
        val saleCount = uiState.saleCount
        val creditTotal = uiState.creditTotal
        
        val dailySales = uiState.dailySales
        
        val topSellingItems = uiState.topSellingItems
        
        val hourlySales = uiState.hourlySales
        
        val paymentBreakdown = uiState.paymentBreakdown
        
        val itemsSold = uiState.itemsSold
        
        val totalProfit = uiState.totalProfit
        
        val profitCoverage = uiState.profitCoverage
        
        val selectedPeriod = uiState.selectedPeriod
        
        val rangeDurationLabel = uiState.rangeDurationLabel
        
        val compareLabel = uiState.compareLabel
        
        val averageSale = uiState.averageSale
        
        val trendSales = uiState.trendSales
        val trendProfit = uiState.trendProfit
        val trendBills = uiState.trendBills
        val trendAvgBill = uiState.trendAvgBill
        val trendCredit = uiState.trendCredit

        headerTitleView.setText(rangeDurationLabel)
        headerSubtitleView.setText(compareLabel)
        // Every currency figure goes through reportsFragment.money, so the amounts on screen share
        // one format.
        grossTotalView.setText(reportsFragment.money(totalSales))
        // updateProfitView receives the money function as a reference rather than a preformatted
        // string. It can then format totalProfit itself, alongside profitCoverage.
        updateProfitView(
            moneyValueView,
            moneyLabelView,
            totalProfit,
            profitCoverage,
            reportsFragment::money,
        )
        // saleCount is shown raw via toString, unlike the currency fields around it.
        billCountView.setText(saleCount.toString())
        averageBillView.setText(reportsFragment.money(averageSale))
        averageView.setText(reportsFragment.money(creditTotal))
        // itemsSold uses PaymentUtils.formatDecimalAmount, the same formatter applied to units
        // sold in the top-item rows.
        customerCountView.setText(PaymentUtils.formatDecimalAmount(itemsSold))

        // The five trend values go to the five views in this fixed pairing. Reordering either side
        // changes which view shows which trend.
        reportsFragment.bindTrend(morningSalesView, trendSales)
        reportsFragment.bindTrend(afternoonSalesView, trendProfit)
        reportsFragment.bindTrend(eveningSalesView, trendBills)
        reportsFragment.bindTrend(nightSalesView, trendAvgBill)
        reportsFragment.bindTrend(lateSalesView, trendCredit)

        // firstOrNull takes only the first matching entry, and a missing mode yields 0.0. Example:
        // a breakdown of CASH 120 and UPI_QR 80 gives 120 and 80 here.
        val todaysCashTotal = paymentBreakdown.firstOrNull { it.paymentMode == "CASH" }?.totalAmount ?: 0.0
        val todaysUpiTotal = paymentBreakdown.firstOrNull { it.paymentMode == "UPI_QR" }?.totalAmount ?: 0.0

        cashTotalView.setText(reportsFragment.money(todaysCashTotal))
        upiTotalView.setText(reportsFragment.money(todaysUpiTotal))
        salesTotalView.setText(reportsFragment.money(creditTotal))

        // Sums every entry whose mode is outside OutstandingStatuses.outstandingStatuses,
        // duplicates included. Example: CASH 120, UPI_QR 80, CARD 50 and CREDIT 30, with only
        // CREDIT in that set, gives totalRecorded 250 and realProfit 250 − 120 − 80 = 50. The
        // result is clamped at zero so it is never negative.
        val totalRecorded = paymentBreakdown
            .filter { it.paymentMode !in OutstandingStatuses.outstandingStatuses }
            .sumOf { it.totalAmount }
        // Settled payments that are neither cash nor UPI
        val realProfit = (totalRecorded - todaysCashTotal - todaysUpiTotal).coerceAtLeast(0.0)

        // The 0.005 threshold, rather than > 0, also hides tiny residues such as 0.004. The three
        // values below are set even when the row is hidden.
        profitRow.visibility = if (realProfit >= 0.005) View.VISIBLE else View.GONE
        profitView.setText(reportsFragment.money(realProfit))
        grossProfitView.setText(reportsFragment.money(totalRecorded))
        totalProfitView.setText(reportsFragment.money(creditTotal))

        // Only positive amounts become slices, so zero and negative entries are dropped. Colours
        // are later mapped from this same filtered list, so the colour at index i belongs to slice
        // i.
        val chartBreakdown = paymentBreakdown.filter { it.totalAmount > 0 }
        if (chartBreakdown.isEmpty()) {
            paymentPieChart.clear()
        } else {
            val entries = chartBreakdown.map {
                PieEntry(it.totalAmount.toFloat()).apply { label = "" }
            }

            val dataSet = PieDataSet(entries, "")

            // UPI_QR and DIGITAL_OTHER share blue, CREDIT and PAY_LATER share dark orange, and any
            // other mode falls through to purple. Each lookup calls requireContext, so this runs
            // only while the fragment is attached.
            dataSet.colors = chartBreakdown.map {
                when (it.paymentMode) {
                    "CASH" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_green)
                    "UPI_QR" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_blue)
                    "DIGITAL_OTHER" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_blue)
                    "CREDIT" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                    "PAY_LATER" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                    else -> reportsFragment.requireContext().getColor(R.color.color_dashboard_purple)
                }
            }

            dataSet.setDrawValues(false)

            val pieData = PieData(dataSet)
            // The slice space is set after PieData has wrapped the data set; the chart reads it
            // when it draws.
            dataSet.sliceSpace = 3f
            paymentPieChart.data = pieData

            // Entry labels, description and legend are all turned off, so slices are told apart
            // only by colour. invalidate redraws the chart with the new data.
            paymentPieChart.description.isEnabled = false
            paymentPieChart.setDrawEntryLabels(false)
            paymentPieChart.legend.isEnabled = false
            paymentPieChart.setHoleColor(Color.TRANSPARENT)
            paymentPieChart.holeRadius = 60f
            paymentPieChart.transparentCircleRadius = 65f
            paymentPieChart.invalidate()
        }

        // The hourly series is used only for TODAY and only when some hour is non-zero. Other
        // periods use the daily series. If the chosen series is empty or all zeros, any is false
        // and the chart is cleared.
        if (selectedPeriod == ReportPeriod.TODAY && hourlySales.any { it.totalAmount != 0.0 }) {
            // Each point's x is its hour, so gaps keep their real spacing. For example, hours 9
            // and 13 sit four units apart.
            val entries = hourlySales.sortedBy { it.hourOfDay }.map { Entry(it.hourOfDay.toFloat(), it.totalAmount.toFloat()) }
            val dataSet = LineDataSet(entries, "Today's Sales").apply {
                val salesColor = reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                // Both colour lists are created if null and cleared before one colour is added, so
                // a data set always carries exactly one colour in each list.
                color = salesColor
                valueTextSize = 0f
                lineWidth = 2f
                circleRadius = 4f
                setCircleColor(salesColor)
                setDrawFilled(true)
                fillColor = salesColor
                fillAlpha = 50
            }
            salesLineChart.data = LineData(dataSet)
            salesLineChart.description.isEnabled = false
            salesLineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            salesLineChart.xAxis.setDrawGridLines(false)
            salesLineChart.xAxis.valueFormatter = reports.HourAxisFormatter()
            salesLineChart.axisRight.isEnabled = false
            salesLineChart.axisLeft.setDrawGridLines(true)
            salesLineChart.axisLeft.gridColor = reportsFragment.requireContext().getColor(R.color.color_outline)
            salesLineChart.legend.isEnabled = false
            salesLineChart.invalidate()
        } else if (selectedPeriod != ReportPeriod.TODAY && dailySales.any { it.totalAmount != 0.0 }) {
            // Here x is the list index after sorting by dayKey, not the date. Missing days
            // therefore leave no gap: keys for the 1st and the 5th land at x 0 and x 1.
            val sortedDailySales = dailySales.sortedBy { it.dayKey }
            val entries = sortedDailySales.mapIndexed { index, day -> Entry(index.toFloat(), day.totalAmount.toFloat()) }
            val dataSet = LineDataSet(entries, "Sales").apply {
                val salesColor = reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                color = salesColor
                valueTextSize = 0f
                lineWidth = 2f
                circleRadius = 4f
                setCircleColor(salesColor)
                setDrawFilled(true)
                fillColor = salesColor
                fillAlpha = 50
            }
            salesLineChart.data = LineData(dataSet)
            salesLineChart.description.isEnabled = false
            salesLineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            salesLineChart.xAxis.setDrawGridLines(false)

            // The step thins the axis labels. For example, 20 days gives 7, 10 days gives 3, and 7
            // or fewer gives 1. The formatter gets the same sorted list, so an index x maps back
            // to its day.
            val step = when {
                sortedDailySales.size > 14 -> 7
                sortedDailySales.size > 7 -> 3
                else -> 1
            }
            salesLineChart.xAxis.valueFormatter = reports.LabelledDateAxisFormatter(step, sortedDailySales)

            salesLineChart.axisRight.isEnabled = false
            salesLineChart.axisLeft.setDrawGridLines(true)
            salesLineChart.axisLeft.gridColor = reportsFragment.requireContext().getColor(R.color.color_outline)
            salesLineChart.legend.isEnabled = false
            salesLineChart.invalidate()
        } else {
            salesLineChart.clear()
        }

        // Both layouts are emptied before rows are added, so a repeated render replaces the rows
        // rather than appending to them.
        salesListLayout.removeAllViews()
        if (topSellingItems.isEmpty()) {
            salesListLayout.addView(
                reportsFragment.createSummaryRow(reportsFragment.getString(R.string.report_no_sales), "", "", null)
            )
        } else {
            // At most five rows are shown, numbered from 1 in the order the state provides, so
            // that order decides the rank shown.
            topSellingItems.take(5).forEachIndexed { index, item ->
                salesListLayout.addView(
                    reportsFragment.createSummaryRow(
                        "${index + 1}. ${item.productName}",
                        reportsFragment.money(item.totalRevenue),
                        "${PaymentUtils.formatDecimalAmount(item.totalQuantity)} units sold",
                        ReportRowClickListener(reportsFragment, 1)
                    )
                )
            }
        }
        topItemsLayout.removeAllViews()
        // Keeps days with a positive total or at least one bill, sorts them by dayKey ascending
        // and keeps the last seven. With ten such days, the seven highest keys are shown.
        val recentDays = dailySales
            .filter { it.totalAmount > 0.0 || it.saleCount > 0 }
            .sortedBy { it.dayKey }
            .takeLast(7)
        if (recentDays.isEmpty()) {
            topItemsLayout.addView(
                reportsFragment.createSummaryRow(
                    reportsFragment.getString(R.string.report_no_sales),
                    "",
                    "",
                    null
                )
            )
            // This ends render. It is the last step, so returning here skips nothing else.
            return
        }
        recentDays.forEach { day ->
            val daysLabel = if (day.saleCount == 1) "1 bill" else "${day.saleCount} bills"
            // Each dayKey is parsed with dateKeyFormat and reformatted with displayDateFormat. If
            // parsing throws, the raw dayKey is shown. If parse returns null, the current date is
            // displayed instead.
            val displayDate = kotlin.runCatching {
                val date = reportsFragment.dateKeyFormat.parse(day.dayKey) ?: Date()
                reportsFragment.displayDateFormat.format(date)
            }.getOrDefault(day.dayKey)
            topItemsLayout.addView(
                reportsFragment.createSummaryRow(
                    displayDate,
                    reportsFragment.money(day.totalAmount),
                    daysLabel,
                    ReportRowClickListener(reportsFragment, 0)
                )
            )
        }
    }
}
