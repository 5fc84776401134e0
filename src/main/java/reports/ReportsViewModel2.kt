/*
 * Computes a time window for the selected report period, loads a sales summary from the repository
 * for it and publishes the result as ReportsUiState through a StateFlow. The period is held in
 * selectedPeriod and read only when refresh() runs, so callers set it first and then call
 * refresh(). init performs the first load, which covers the last 30 days.
 */
package reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.DataExporter
import app.repository.LicenseRepository
import app.repository.SalesRepository2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Calendar

class ReportsViewModel2(
    val reportsRepository: SalesRepository2,
    private val repo: LicenseRepository,
    val calendarSource: DataExporter
) : ViewModel() {
    /**
     * Only this class writes the state; readers get the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState.asStateFlow()
    private val periodChanges = MutableSharedFlow<ReportPeriod>()
    val periodChangesFlow: SharedFlow<ReportPeriod> = periodChanges.asSharedFlow()
    @JvmField var selectedPeriod: ReportPeriod = ReportPeriod.LAST_30_DAYS

    /** One-off messages for the screen (an export's outcome). */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    init {
        refresh()
    }
    fun refresh() {
        viewModelScope.launch {
            val (start, end, durationLabel, compareLabel) = periodRange(selectedPeriod)
            val summary = reportsRepository.loadSummary(start, end, 100)
            // copy() updates the range labels, the summary's figures and lists and the period; the
            // trends and the lock keep their previous values. Credit is what is still owed on
            // pay-later sales, the breakdown's outstanding modes.
            _uiState.value = _uiState.value.copy(
                rangeDurationLabel = durationLabel,
                compareLabel = compareLabel,
                totalSales = summary.dateRangeTotal,
                itemsSold = summary.itemsSold,
                topSellingItems = summary.topSellingItems,
                saleCount = summary.saleCount,
                averageSale = if (summary.saleCount > 0) summary.dateRangeTotal / summary.saleCount else 0.0,
                totalProfit = summary.totalProfit,
                profitCoverage = summary.profitCoverage,
                paymentBreakdown = summary.paymentBreakdown,
                dailySales = summary.dailySales,
                hourlySales = summary.hourlySales,
                creditTotal = summary.paymentBreakdown.filter { it.paymentMode in app.model.OutstandingStatuses.outstandingStatuses }.sumOf { it.totalAmount },
                selectedPeriod = selectedPeriod
            )
        }
    }

    /**
     * Every period ends at the current instant; only the start differs.
     */
    fun periodRange(period: ReportPeriod): ReportRange {
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance()

        // Helper to zero out time
        fun resetToStartOfDay(c: Calendar): Long {
            // Mutates the Calendar passed in, so the later add() calls count back from today's
            // midnight.
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            return c.timeInMillis
        }

        return when (period) {
            ReportPeriod.TODAY -> {
                val start = resetToStartOfDay(cal)
                ReportRange(start, now, "(Today)", "vs Yesterday")
            }
            ReportPeriod.LAST_7_DAYS -> {
                resetToStartOfDay(cal) // Reset today first
                // Today plus the six days before it: the start is midnight six days ago, seven
                // calendar days in all. The 30-day case uses -29 the same way.
                cal.add(Calendar.DAY_OF_YEAR, -6) // Go back 6 days + today = 7 days total
                ReportRange(cal.timeInMillis, now, "(7 Days)", "vs Previous 7 Days")
            }
            ReportPeriod.LAST_30_DAYS -> {
                resetToStartOfDay(cal)
                cal.add(Calendar.DAY_OF_YEAR, -29) // Go back 29 days + today = 30 days total
                ReportRange(cal.timeInMillis, now, "(30 Days)", "vs Previous 30 Days")
            }
            ReportPeriod.LAST_3_MONTHS -> {
                resetToStartOfDay(cal)
                // Calendar.add clamps the day, so going back three months from day 31 lands on the
                // last day of a shorter month.
                cal.add(Calendar.MONTH, -3)
                ReportRange(cal.timeInMillis, now, "(3 Months)", "vs Previous 3 Months")
            }
            ReportPeriod.LAST_1_YEAR -> {
                resetToStartOfDay(cal)
                cal.add(Calendar.YEAR, -1)
                ReportRange(cal.timeInMillis, now, "(1 Year)", "vs Previous Year")
            }
            // Starts at epoch 0 and has no comparison label.
            ReportPeriod.ALL_TIME -> ReportRange(0L, now, "(All Time)", "")
        }
    }

}
