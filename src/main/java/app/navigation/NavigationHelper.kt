/*
 * Small static helpers that the screens and repositories share: the NavController of a fragment,
 * how a stored alert priority text reads as an AlertPriority, and a daily sales series filled out
 * to every day of a window.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.model.AlertPriority
import app.model.DailySalesTotal
import app.model.ObservationMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object NavigationHelper {
    @JvmStatic
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)

    /** Unknown or missing text, in any case, reads as INFO. */
    @JvmStatic
    fun priorityOf(value: String?): AlertPriority =
        AlertPriority.entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: AlertPriority.INFO

    /**
     * One row per local day (yyyy-MM-dd) from [start]'s day to [end]'s day, oldest first; days
     * without sales get a zero row, and rows outside the window are dropped. With
     * FIRST_OBSERVATION the series starts at the first day that has sales.
     */
    @JvmStatic
    fun clipToWindow(days: List<DailySalesTotal>, start: Long, end: Long, mode: ObservationMode): List<DailySalesTotal> {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val byDay = days.associateBy { it.dayKey }
        val firstKey = days.minOfOrNull { it.dayKey }
        val cal = Calendar.getInstance().apply { timeInMillis = start }
        val lastKey = format.format(Date(end))
        val result = ArrayList<DailySalesTotal>()
        var key = format.format(cal.time)
        while (key <= lastKey) {
            if (mode == ObservationMode.WINDOW_START || (firstKey != null && key >= firstKey)) {
                result.add(byDay[key] ?: DailySalesTotal(key, 0, 0.0))
            }
            cal.add(Calendar.DAY_OF_YEAR, 1)
            key = format.format(cal.time)
        }
        return result
    }
}
