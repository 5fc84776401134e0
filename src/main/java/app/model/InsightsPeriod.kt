/*
 * Time span the insights screen covers (its period chips), with the span just before it for
 * comparison. A span ends now and starts at midnight, days - 1 days back; THIS_MONTH starts on the
 * first day of the current month.
 */
package app.model

import java.util.Calendar

enum class InsightsPeriod(val label: String, private val days: Int) {
    LAST_7_DAYS("Last 7 days", 7),
    LAST_30_DAYS("Last 30 days", 30),
    THIS_MONTH("This month", 0);

    fun rangeFor(now: Long): PeriodRange {
        val cal = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (this == THIS_MONTH) cal.set(Calendar.DAY_OF_MONTH, 1) else cal.add(Calendar.DAY_OF_YEAR, -(days - 1))
        val start = cal.timeInMillis
        val dayCount = if (this == THIS_MONTH) Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.DAY_OF_MONTH) else days
        cal.add(Calendar.DAY_OF_YEAR, -dayCount)
        return PeriodRange(start, now, cal.timeInMillis, start - 1, dayCount)
    }
}
