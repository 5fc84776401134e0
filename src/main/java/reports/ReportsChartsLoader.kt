/*
 * Renders the reports screen from the fragment's view model: each ReportsUiState emitted by
 * uiState is written into the summary text views, trend badges, range labels and the pie and line
 * charts. start() ties collection to the fragment's view lifecycle, so load() runs only while the
 * view is at least STARTED. Currency, trend and chart formatting go through the fragment's
 * helpers. This class chooses the text, background colour, lock or empty message and visibility
 * for each state.
 */
package reports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.R
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import kotlinx.coroutines.flow.collectLatest

/**
 * Holds only the fragment and view references and keeps no state of its own, so every emission
 * must set every view it touches.
 */
class ReportsChartsLoader(
    private val fragment: ReportsFragment,
    private val totalSalesView: TextView,
    private val totalProfitView: TextView,
    private val profitCoverageView: TextView,
    private val saleCountView: TextView,
    private val averageSaleView: TextView,
    private val creditTotalView: TextView,
    private val itemsSoldView: TextView,
    private val trendSalesView: TextView,
    private val trendProfitView: TextView,
    private val trendBillsView: TextView,
    private val trendAvgBillView: TextView,
    private val trendCreditView: TextView,
    private val rangeLabelView: TextView,
    private val compareLabelView: TextView,
    private val paymentLabelView: TextView,
    private val dailyLabelView: TextView,
    private val hourlyLabelView: TextView,
    private val divider: View,
    private val topItemsLabelView: TextView,
    private val emptyStateView: TextView,
    private val periodView: TextView,
    private val pieChart: PieChart,
    private val lineChart: LineChart,
    private val pieContainer: LinearLayout,
    private val lineContainer: LinearLayout
)
{

    // Runs load() each time the view lifecycle reaches STARTED
    suspend fun start()
    {

        // repeatOnLifecycle suspends until the view lifecycle is destroyed. It cancels load() when
        // the view leaves STARTED and calls it again afresh on return, so the caller's coroutine
        // stays suspended here.
        fragment.viewLifecycleOwner
            .repeatOnLifecycle(Lifecycle.State.STARTED) {

                load()

            }

    }

    suspend fun load()
    {

        // uiState is a StateFlow, so collection first delivers the current state and never
        // completes on its own; load() only ends by cancellation.
        fragment.viewModel
            .uiState
                .collectLatest {

                    state ->

                    totalSalesView.text =
                            fragment.formatCurrency(state.totalSales)


                    totalProfitView.text =
                            fragment.formatCurrency(state.totalProfit)


                    profitCoverageView.text =
                            when
                            {

                                // An empty range is checked first so it shows a blank line rather
                                // than a coverage message; for example 8 costed out of 10 rows
                                // with 2 missing gives "Partial: 8/10 rows costed, 2 missing
                                // cost".
                                state.profitCoverage.totalIncludedRows == 0 ->
                                    ""


                                state.profitCoverage.isComplete ->
                                    "Full cost coverage for included sales"


                                else ->

                                    "Partial: ${state.profitCoverage.rowsWithCost}/${state.profitCoverage.totalIncludedRows} rows costed, ${state.profitCoverage.rowsMissingCost} missing cost"
                            }


                    // Groups thousands using the default locale, e.g. 1234 becomes "1,234" in an
                    // English locale.
                    saleCountView.text =
                            "%,d".format(state.saleCount)


                    averageSaleView.text =
                            fragment.formatCurrency(state.averageSale)


                    creditTotalView.text =
                            fragment.formatCurrency(state.creditTotal)


                    // Drops the trailing ".0" of a whole count, e.g. 12.0 becomes "12 Items".
                    itemsSoldView.text =
                            state.itemsSold.toString().removeSuffix(".0") + " Items"


                    // Zero counts as green; only a negative total turns the card red.
                    totalSalesView.setBackgroundResource(
                        if (state.totalSales >= 0) {
                            R.drawable.bg_summary_green
                        } else {
                            R.drawable.bg_summary_red
                        }
                    )

                    fragment.updateTrend(trendSalesView,
                        state.trendSales, "Sales")

                    fragment.updateTrend(trendProfitView,
                        state.trendProfit, "Profit")

                    fragment.updateTrend(trendBillsView,
                        state.trendBills, "Bills")

                    fragment.updateTrend(trendAvgBillView,
                        state.trendAvgBill, "Bill")

                    // Credit is the only trend passed higherIsBetter = false.
                    fragment.updateTrend(trendCreditView,
                        state.trendCredit, "Credit",
                        higherIsBetter = false)


                    rangeLabelView.text = state.rangeDurationLabel

                    compareLabelView.text = state.compareLabel


                    // Charts are always set up first, so the lock check below can still clear the
                    // pie afterwards.
                    fragment.setupPieChart(pieChart, state.paymentBreakdown, pieContainer)

                    fragment.setupLineChart(lineChart, state.dailySales, lineContainer)

                    // The lock takes priority over the no-data message and blanks the sales and
                    // profit texts written above; it must stay after the chart setup or the pie
                    // would be drawn again.
                    if (state.isLocked) {
                        emptyStateView.text = "This report is free for 0 to 5 years. Activate your account to unlock it."
                        emptyStateView.visibility = View.VISIBLE
                        totalSalesView.text = ""
                        totalProfitView.text = ""
                        // Clear the pie chart when locked
                        pieChart.clear()
                    } else if (state.saleCount == 0) {
                        emptyStateView.text = "No Data Found"
                        emptyStateView.visibility = View.VISIBLE
                    } else {
                        emptyStateView.visibility = View.GONE
                    }


                    // Each emission sets visibility both ways, so leaving TODAY brings back the
                    // payment and daily labels and both charts.
                    val hidden =
                        state.selectedPeriod == ReportPeriod.TODAY
                    paymentLabelView.visibility =
                        if(hidden) View.GONE else View.VISIBLE
                    dailyLabelView.visibility =
                        if(hidden) View.GONE else View.VISIBLE

                    pieChart
                        .visibility =
                        if(hidden) View.GONE else View.VISIBLE
                    lineChart.visibility =
                        if(hidden) View.GONE else View.VISIBLE

                }

    }

}
