/*
 * Acts as a suspending callback with two jobs, chosen by mode. Given a CoroutineScope, it starts
 * two coroutines in that scope: a ReportsChartsLoader built from the same views, and a
 * SuspendedTask for the fragment. Given a ReportsUiState, it draws the state onto the report
 * screen. A locked state shows an upsell dialog once and then stops. Otherwise it fills, in order,
 * the header, the totals, the trend badges, the payment totals, the pie chart, the sales line
 * chart, the top-item rows and the per-day rows. The fragment supplies money formatting, date
 * formats and row building.
 */
package reports

import a7.e_2
import a7.f_2
import a7.g_2
import a7.h_2
import a7.i_2
import a7.j
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.SuspendedTask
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
    
    private val moneyLabelView: TextView,
    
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
                // The loader gets the same views this instance holds, with null and 0 as its last
                // two arguments. launch returns at once, so the loader and the SuspendedTask run
                // concurrently and neither waits for the other.
                scope.launch(
                    block = ReportsChartsLoader(
                        reportsFragment,
                        headerTitleView,
                        headerSubtitleView,
                        grossTotalView,
                        moneyValueView,
                        moneyLabelView,
                        billCountView,
                        averageBillView,
                        averageView,
                        customerCountView,
                        morningSalesView,
                        afternoonSalesView,
                        eveningSalesView,
                        nightSalesView,
                        lateSalesView,
                        cashTotalView,
                        upiTotalView,
                        salesTotalView,
                        profitRow,
                        profitView,
                        grossProfitView,
                        totalProfitView,
                        paymentPieChart,
                        salesLineChart,
                        salesListLayout,
                        topItemsLayout,
                        null,
                        0,
                    )
                )
                // This shares the scope with the loader, so cancelling that scope cancels both
                // jobs.
                scope.launch(block = SuspendedTask(18, null, reportsFragment))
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

                val builder = cd.d_2(reportsFragment.requireContext())
                val params = builder.c as i.b_2
                params.u = rootView
                params.p = FragmentDialogListener(reportsFragment, 2)

                // The dialog must exist before the button listeners are attached, because each
                // listener is constructed with it.
                val dialog = builder.h()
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
                j(0f, it.totalAmount.toFloat()).apply { d = "" }
            }

            // Initial data set values
            val dataSet = i_2("", entries).apply {
                n = 0f
                o = 18f
                p = 1
                q = 1
                r = Color.BLACK
                s = 1f
                t = 75f
                u = 0.3f
                v = 0.4f
                w = true
            }

            // UPI_QR and DIGITAL_OTHER share blue, CREDIT and PAY_LATER share dark orange, and any
            // other mode falls through to purple. Each lookup calls requireContext, so this runs
            // only while the fragment is attached.
            dataSet.a = chartBreakdown.map {
                when (it.paymentMode) {
                    "CASH" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_green)
                    "UPI_QR" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_blue)
                    "DIGITAL_OTHER" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_blue)
                    "CREDIT" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                    "PAY_LATER" -> reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                    else -> reportsFragment.requireContext().getColor(R.color.color_dashboard_purple)
                }
            }

            dataSet.e = false

            val pieData = h_2(dataSet)
            // This overwrites the 0f given to n above, after h_2 has wrapped the data set. The
            // h7.f_2.c(3f) value is the one in effect when the chart draws.
            dataSet.n = h7.f_2.c(3f)
            paymentPieChart.data = pieData

            // Entry labels, description and legend are all turned off, so slices are told apart
            // only by colour. invalidate redraws the chart with the new data.
            paymentPieChart.description.a = false
            paymentPieChart.setDrawEntryLabels(false)
            paymentPieChart.legend.a = false
            paymentPieChart.setHoleColor(Color.TRANSPARENT)
            paymentPieChart.holeRadius = 60f
            paymentPieChart.transparentCircleRadius = 65f
            paymentPieChart.invalidate()
        }

        // The hourly series is used only for TODAY and only when some hour is non-zero. Other
        // periods use the daily series. If the chosen series is empty or all zeros, any is false
        // and the chart is cleared.
        if (selectedPeriod == DialogClickHandler.TODAY && hourlySales.any { it.totalAmount != 0.0 }) {
            // Each point's x is its hour, so gaps keep their real spacing. For example, hours 9
            // and 13 sit four units apart.
            val entries = hourlySales.sortedBy { it.hourOfDay }.map { e_2(it.hourOfDay.toFloat(), it.totalAmount.toFloat()) }
            val dataSet = g_2("Today's Sales", entries).apply {
                val salesColor = reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                // Both colour lists are created if null and cleared before one colour is added, so
                // a data set always carries exactly one colour in each list.
                if (a == null) {
                    a = ArrayList()
                }
                a.clear()
                a.add(salesColor)
                g = h7.f_2.c(0f)
                t = h7.f_2.c(2f)
                y = h7.f_2.c(4f)
                if (w == null) {
                    w = ArrayList()
                }
                w.clear()
                w.add(salesColor)
                u = true
                r = salesColor
                s = 50
            }
            salesLineChart.data = f_2(dataSet)
            salesLineChart.description.a = false
            salesLineChart.xAxis.x = 2
            salesLineChart.xAxis.o = false
            salesLineChart.xAxis.f = reports.HourAxisFormatter()
            salesLineChart.axisRight.a = false
            salesLineChart.axisLeft.o = true
            salesLineChart.axisLeft.g = reportsFragment.requireContext().getColor(R.color.color_outline)
            salesLineChart.legend.a = false
            salesLineChart.invalidate()
        } else if (selectedPeriod != DialogClickHandler.TODAY && dailySales.any { it.totalAmount != 0.0 }) {
            // Here x is the list index after sorting by dayKey, not the date. Missing days
            // therefore leave no gap: keys for the 1st and the 5th land at x 0 and x 1.
            val sortedDailySales = dailySales.sortedBy { it.dayKey }
            val entries = sortedDailySales.mapIndexed { index, day -> e_2(index.toFloat(), day.totalAmount.toFloat()) }
            val dataSet = g_2("Sales", entries).apply {
                val salesColor = reportsFragment.requireContext().getColor(R.color.color_dashboard_orange_dark)
                if (a == null) {
                    a = ArrayList()
                }
                a.clear()
                a.add(salesColor)
                g = h7.f_2.c(0f)
                t = h7.f_2.c(2f)
                y = h7.f_2.c(4f)
                if (w == null) {
                    w = ArrayList()
                }
                w.clear()
                w.add(salesColor)
                u = true
                r = salesColor
                s = 50
            }
            salesLineChart.data = f_2(dataSet)
            salesLineChart.description.a = false
            salesLineChart.xAxis.x = 2
            salesLineChart.xAxis.o = false

            // The step thins the axis labels. For example, 20 days gives 7, 10 days gives 3, and 7
            // or fewer gives 1. The formatter gets the same sorted list, so an index x maps back
            // to its day.
            val step = when {
                sortedDailySales.size > 14 -> 7
                sortedDailySales.size > 7 -> 3
                else -> 1
            }
            salesLineChart.xAxis.f = reports.LabelledDateAxisFormatter(step, sortedDailySales)

            salesLineChart.axisRight.a = false
            salesLineChart.axisLeft.o = true
            salesLineChart.axisLeft.g = reportsFragment.requireContext().getColor(R.color.color_outline)
            salesLineChart.legend.a = false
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
        // and keeps the first seven. With ten such days, the seven lowest keys are shown.
        val recentDays = dailySales
            .filter { it.totalAmount > 0.0 || it.saleCount > 0 }
            .sortedBy { it.dayKey }
            .take(7)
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
