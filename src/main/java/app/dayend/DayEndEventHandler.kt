/*
 * Handles one-off events from the day-end view model, with variant choosing the kind. Variant 0
 * shows each emitted string as a short toast. Any other variant treats the value as a closed
 * Z-report and builds a plain-text summary that ends with a balance status line. It shows that
 * summary in a dialog whose positive button passes the same text to DialogClickListener2.
 */
package app.dayend

import android.widget.Toast
import app.auth.DialogClickListener2
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import kotlinx.coroutines.flow.FlowCollector
import app.model.ZReportData
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

internal class DayEndEventHandler(private val variant: Int, private var fragment: DayEndFragment) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (variant) {
            // The cast throws ClassCastException if a value that is not a string reaches this
            // variant.
            0 -> Toast.makeText(this.fragment.requireContext(), value as String, Toast.LENGTH_SHORT).show()
            else -> {
                val h0 = value as ZReportData
                // Uses the device locale, so month names and AM/PM markers follow the user's
                // language.
                val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                val format = CurrencyFormatter.createProfile()
                // A null variance counts as zero, which reads as balanced.
                val absVariance = abs(h0.variance ?: 0.0)
                // Less than one cent either way counts as balanced; otherwise the sign decides, so
                // -12.5 gives a shortage shown as 12.5 and +3 gives an excess of 3.
                val statusText = when {
                    absVariance < 0.01 -> this.fragment.getString(R.string.day_end_balanced)
                    (h0.variance ?: 0.0) < 0.0 -> this.fragment.getString(R.string.day_end_shortage, DayEndFragment.formatMoney(-(h0.variance ?: 0.0)))
                    else -> this.fragment.getString(R.string.day_end_excess, DayEndFragment.formatMoney(h0.variance ?: 0.0))
                }
                val message = buildString {
                    append("*${h0.shopName} \u2014 Day-End Z-Report*").appendLine()
                    append(sdf.format(Date(h0.closedAt))).appendLine().appendLine()
                    append("Total sales: ${DayEndFragment.formatMoney(h0.totalSales)} (${h0.saleCount})").appendLine()
                    append("\u2022 Cash: ${DayEndFragment.formatMoney(h0.cashSales)}").appendLine()
                    append("\u2022 ${format.upiLabel}: ${DayEndFragment.formatMoney(h0.upiSales)}").appendLine()
                    append("\u2022 Card: ${DayEndFragment.formatMoney(h0.cardSales)}").appendLine()
                    append("\u2022 Customer Dues: ${DayEndFragment.formatMoney(h0.duesCredit)}").appendLine().appendLine()
                    append("Opening float: ${DayEndFragment.formatMoney(h0.openingFloat)}").appendLine()
                    // Uses the same half-cent threshold as the on-screen summary, so this line
                    // appears only when that row would be visible.
                    if (h0.creditCollectedCash >= 0.005) {
                        append("Credit collected in cash: ${DayEndFragment.formatMoney(h0.creditCollectedCash)}").appendLine()
                    }
                    append("Refunds: ${DayEndFragment.formatMoney(h0.cashRefunds)}").appendLine()
                    append("Cash expenses: ${DayEndFragment.formatMoney(h0.cashExpenses)}").appendLine()
                    append("Expected cash: ${DayEndFragment.formatMoney(h0.expectedCash)}").appendLine()
                    // A null counted amount prints as zero.
                    append("Counted cash: ${DayEndFragment.formatMoney(h0.countedCash ?: 0.0)}").appendLine()
                    append(statusText)
                }
                AlertDialogBuilder(fragment.requireContext())
                    .setTitle(R.string.day_end_closed_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.day_end_share_whatsapp, DialogClickListener2(5, fragment, message))
                    .setNegativeButton(R.string.action_done, null)
                    .show()
            }
        }
    }
}
