/*
 * Builds the sales report for one selected day and publishes it as a state flow. On creation it
 * works out the local-day window and then collects the orders stream. Each emission filters that
 * day's sales and loads a summary for the same window. It then derives the average and the cash,
 * UPI and pay-later shares, and replaces the whole state.
 */
package reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.ReportsRepository
import app.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.ZoneId
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReportsViewModel(
    private val reportsRepository: ReportsRepository,
    private val salesRepository: SalesRepository
) : ViewModel() {

    /**
     * Placeholder until the first emission: an empty label, the current time as the day, zeros and
     * no sales, with the arguments in constructor order.
     */
    private val _uiState = MutableStateFlow(
        DailySalesUiState(
            "",
            System.currentTimeMillis(),
            0.0,
            0,
            0.0,

            0.0,
            0.0,
            0.0,

            0.0,
            0.0,
            0.0,

            0.0,

            emptyList()
        )
    )
    val uiState: StateFlow<DailySalesUiState> = _uiState.asStateFlow()

    /**
     * Day whose report is loaded; only its calendar date matters, because loadSelectedDay resets
     * the time fields.
     */
    @JvmField
    var selectedDayMillis: Long = System.currentTimeMillis()

    /** The running collection of the selected day; a reload cancels it before starting anew. */
    private var dayJob: Job? = null

    init {
        loadSelectedDay()
    }

    /** Shows the report of [date] (local midnight to the end of that day). */
    fun setDate(date: LocalDate) {
        selectedDayMillis = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        loadSelectedDay()
    }

    fun loadSelectedDay() {

        // Start of the selected day at local midnight, using the default time zone.
        val cal = Calendar.getInstance().apply {
            timeInMillis = selectedDayMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val start = cal.timeInMillis

        cal.apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }

        val dayEnd = cal.timeInMillis

        val dateLabel = SimpleDateFormat(
            "EEE, dd MMM yyyy",
            Locale.getDefault()
        ).format(Date(selectedDayMillis))

        dayJob?.cancel()
        dayJob = viewModelScope.launch {

            // collectLatest cancels a summary load that is still running when a newer orders list
            // arrives, so only the latest list becomes state.
            salesRepository.observeSales()
                .collectLatest { sales ->

                    // Caps the window at the current moment of each emission, so for today the
                    // end is now, while a past day keeps 23:59:59.999.
                    val end = minOf(dayEnd, System.currentTimeMillis())

                    val daySales = sales.filter { sale ->
                        sale.createdAt in start..end
                    }

                    // The summary is fetched again on every emission, so the totals follow the
                    // orders stream; the sales list and the totals come from separate sources over
                    // the same window.
                    val summary = reportsRepository.loadSummary(start, end, topSize = 5)
                    val totalAmount = summary.todaySales
                    val paymentBreakdown = summary.paymentBreakdown

                    val billsCount = summary.saleCount
                    // Average bill: 300.0 over 4 bills gives 75.0, and zero bills gives 0.0
                    // instead of dividing by zero.
                    val avgAmount = if (billsCount > 0) totalAmount / billsCount else 0.0
                    val itemsSold = summary.itemsSold

                    /* ---------- PAYMENT SPLIT ---------- */

                    val cashTotal =
                        paymentBreakdown.firstOrNull { it.paymentMode == "CASH" }?.totalAmount ?: 0.0

                    // Share of the day's total: 50.0 cash of 200.0 gives 25.0. The three shares
                    // can sum under 100 when the breakdown holds other modes.
                    val cashPct =
                        if (totalAmount > 0) (cashTotal / totalAmount) * 100 else 0.0

                    val upiTotal =
                        paymentBreakdown.firstOrNull { it.paymentMode == "UPI_QR" }?.totalAmount ?: 0.0

                    val upiPct =
                        if (totalAmount > 0) (upiTotal / totalAmount) * 100 else 0.0

                    val creditTotal =
                        paymentBreakdown.firstOrNull { it.paymentMode == "PAY_LATER" }?.totalAmount ?: 0.0

                    val creditPct =
                        if (totalAmount > 0) (creditTotal / totalAmount) * 100 else 0.0

                    /* ---------- FINAL STATE ---------- */

                    _uiState.value =
                        DailySalesUiState(
                        dateLabel = dateLabel,
                        selectedDayMillis = selectedDayMillis,

                        totalAmount = totalAmount,
                        billsCount = billsCount,
                        avgAmount = avgAmount,
                        itemsSold = itemsSold,

                        cashTotal = cashTotal,
                        cashPct = cashPct,

                        upiTotal = upiTotal,
                        upiPct = upiPct,

                        creditTotal = creditTotal,
                        creditPct = creditPct,

                        sales = daySales
                            .sortedByDescending { it.createdAt }
                    )
                }
        }
    }
}
