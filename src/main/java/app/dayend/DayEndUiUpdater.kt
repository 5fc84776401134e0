/*
 * Applies each emitted day-end UI state to the day-end screen's views. Every emission resets the
 * cash input hints with the currency symbol, hands the report to the fragment and toggles the open
 * and closed shift groups. When a report exists, it also rewrites each summary row through
 * DayEndFragment.bindLine. A refunds row that the layout lacks is inflated on first use and found
 * again by tag on later emissions. The past-shifts group shows only when there are recent shifts,
 * and then the adapter gets the list and the currency code before it refreshes.
 */
package app.dayend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.pos.R

/**
 * Every field is a view or adapter from the fragment's view hierarchy, and emit writes to them
 * directly, so this collector has to run on the main thread while that view exists.
 */
internal class DayEndUiUpdater(private val openingCashInput: EditText, private val countedCashInput: EditText, private val fragment: DayEndFragment, private val openShiftGroup: View, private val closedShiftGroup: View, private val pastShiftsGroup: View, private val pastShiftsLabel: TextView, private val pastShiftsAdapter: MultiModeAdapter, private val summaryContainer: View) : FlowCollector<DayEndUiState> {

    override suspend fun emit(value: DayEndUiState) {
        val uiState = value
        // Trimmed so spaces around the label do not end up inside the parentheses of the hints.
        val cashSymbol = CurrencyFormatter.currencySymbol(uiState.currencyCode).trim()
        openingCashInput.hint = "Opening cash float ($cashSymbol)"
        countedCashInput.hint = "Counted drawer cash ($cashSymbol)"
        this.fragment.lastReport = uiState.report

        // The open-shift form shows only while no shift is open, and the closed-shift group is its
        // inverse, so exactly one of the two is visible.
        openShiftGroup.visibility = if (uiState.hasOpenShift) View.GONE else View.VISIBLE
        closedShiftGroup.visibility = if (uiState.hasOpenShift) View.VISIBLE else View.GONE

        // With a null report, the summary rows keep whatever values they showed before.
        uiState.report?.let { report ->
            val finalOpeningFloat = report.openingFloat
            val finalCashSales = report.cashSales
            val format = CurrencyFormatter.createProfile()
            val dayEndCashOpeningFloat = this.fragment.getString(R.string.day_end_total_sales)
            DayEndFragment.bindLine(summaryContainer, R.id.row_total_sales, dayEndCashOpeningFloat, CurrencyFormatter.formatMoney(report.totalSales))
            val dayEndCashCashSales = this.fragment.getString(R.string.day_end_cash)
            DayEndFragment.bindLine(summaryContainer, R.id.row_cash_sales, dayEndCashCashSales, CurrencyFormatter.formatMoney(finalCashSales))
            DayEndFragment.bindLine(summaryContainer, R.id.row_upi_sales, format.upiLabel, CurrencyFormatter.formatMoney(report.upiSales))
            val dayEndCardUpi = this.fragment.getString(R.string.day_end_card)
            DayEndFragment.bindLine(summaryContainer, R.id.row_card_sales, dayEndCardUpi, CurrencyFormatter.formatMoney(report.cardSales))
            DayEndFragment.bindLine(summaryContainer, R.id.row_dues, "Customer Dues", CurrencyFormatter.formatMoney(report.duesCredit))
            val dayEndOpeningFloatDuesCardSales = this.fragment.getString(R.string.day_end_opening_float)
            DayEndFragment.bindLine(summaryContainer, R.id.row_opening_float, dayEndOpeningFloatDuesCardSales, CurrencyFormatter.formatMoney(finalOpeningFloat))
            val dayEndCashIn = this.fragment.getString(R.string.day_end_plus_cash_sales)
            // The cash-in row binds the same cash sales value that row_cash_sales already shows.
            DayEndFragment.bindLine(summaryContainer, R.id.row_cash_in, dayEndCashIn, CurrencyFormatter.formatMoney(finalCashSales))
            val dayEndPlusCreditCollected = report.creditCollectedCash
            val dayEndPlusCashExpenses = this.fragment.getString(R.string.day_end_plus_credit_collected)
            DayEndFragment.bindLine(summaryContainer, R.id.row_credit_collected, dayEndPlusCashExpenses, CurrencyFormatter.formatMoney(dayEndPlusCreditCollected))
            // Amounts under half a cent count as zero, so 0.004 hides the credit-collected row
            // while 0.005 shows it, and floating-point residue does not produce a row.
            val dayEndCreditCollectedReportDayEndPlusCashExpenses = dayEndPlusCreditCollected >= 0.005
            summaryContainer.findViewById<View>(R.id.row_credit_collected).visibility = if (dayEndCreditCollectedReportDayEndPlusCashExpenses) View.VISIBLE else View.GONE

            // The refunds row is created once and inserted just above the cash expenses row
            val cashExpensesRow = summaryContainer.findViewById<View>(R.id.row_cash_expenses)
            // If the expenses row is missing or has no ViewGroup parent, the refunds row is
            // neither created nor updated.
            val summaryParent = (cashExpensesRow?.parent as? ViewGroup)
            if (summaryParent != null) {
                // Looking the row up by tag first stops repeated emissions from inserting a second
                // refunds row.
                var refundsRow = summaryParent.findViewWithTag<View>("row_cash_refunds")
                if (refundsRow == null) {
                    refundsRow = LayoutInflater.from(summaryContainer.context).inflate(R.layout.row_day_end_line, summaryParent, false).apply { tag = "row_cash_refunds" }
                    // Inserting at the expenses row's current index pushes that row down one
                    // place, so refunds sits directly above it.
                    summaryParent.addView(refundsRow, summaryParent.indexOfChild(cashExpensesRow))
                }
                // The label begins with U+2212, a minus sign rather than a hyphen.
                refundsRow.findViewById<TextView>(R.id.day_end_line_label).text = "\u2212 Refunds"
                refundsRow.findViewById<TextView>(R.id.day_end_line_value).text = CurrencyFormatter.formatMoney(report.cashRefunds)
                refundsRow.visibility = View.VISIBLE
            }

            val dayEndMinusCashExpenses = this.fragment.getString(R.string.day_end_minus_cash_expenses)
            DayEndFragment.bindLine(summaryContainer, R.id.row_cash_expenses, dayEndMinusCashExpenses, CurrencyFormatter.formatMoney(report.cashExpenses))
            val dayEndExpectedCash = this.fragment.getString(R.string.day_end_expected_cash)
            DayEndFragment.bindLine(summaryContainer, R.id.row_expected_cash, dayEndExpectedCash, CurrencyFormatter.formatMoney(report.expectedCash))
        }

        // The currency code is later given to the adapter as its selected key.
        val currencyFormat: String = uiState.currencyCode
        if (!uiState.recentShifts.isEmpty()) {
            pastShiftsGroup.visibility = View.VISIBLE
            // Pluralises by count, so 1 gives "1 past shift" and 3 gives "3 past shifts".
            val pastShiftsLabelText = "${uiState.recentShifts.size} past shift${if (uiState.recentShifts.size == 1) "" else "s"}"
            pastShiftsLabel.text = pastShiftsLabelText
            pastShiftsAdapter.secondary = uiState.recentShifts
            pastShiftsAdapter.selectedKey = currencyFormat
            pastShiftsAdapter.notifyDataSetChanged()
        } else {
            // An empty list hides the whole group and leaves the adapter's earlier data untouched.
            pastShiftsGroup.visibility = View.GONE
        }
    }
}
