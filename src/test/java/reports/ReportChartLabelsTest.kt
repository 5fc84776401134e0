package reports

import app.model.DailySalesTotal
import org.junit.Assert.assertEquals
import org.junit.Test

/** The reports screen's sales charts label their x positions: hours of the day, or the days of the period. */
class ReportChartLabelsTest {

    @Test
    fun hourAxisUsesTwelveHourLabelsWithMidnightAndNoon() {
        val labels = HourAxisFormatter()
        assertEquals("12A", labels.getFormattedValue(0f))
        assertEquals("9A", labels.getFormattedValue(9f))
        assertEquals("12P", labels.getFormattedValue(12f))
        assertEquals("1P", labels.getFormattedValue(13f))
        // Positions between hours are truncated to the hour.
        assertEquals("11P", labels.getFormattedValue(23.7f))
    }

    @Test
    fun dayAxisLabelsEveryStepAndTheLastDayWithMonthAndDay() {
        val days = (1..8).map { DailySalesTotal("2026-12-%02d".format(it), it, it * 10.0) }
        val labels = LabelledDateAxisFormatter(3, days)
        assertEquals(listOf("12-01", "", "", "12-04", "", "", "12-07", "12-08"), (0..7).map { labels.getFormattedValue(it.toFloat()) })
        // Positions outside the period get no label.
        assertEquals("", labels.getFormattedValue(-1f))
        assertEquals("", labels.getFormattedValue(8f))
    }
}
