/*
 * Checks updateProfitView, which writes the profit through a supplied money formatter into one
 * TextView and a cost-coverage sentence into an optional second one. The sentence depends on the
 * priced and total item counts: all priced gives the full-coverage text, fewer gives a partial
 * count with the missing number, and an empty period clears and hides the label.
 */
package app.profit

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.model.ProfitCoverage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reports screen's profit card: the figure, and how much of the period's items had a cost price. */
@RunWith(RobolectricTestRunner::class)
class ProfitViewTest {
    private val value = TextView(ApplicationProvider.getApplicationContext())
    private val label = TextView(ApplicationProvider.getApplicationContext())
    /**
     * A fixed formatter makes the expected text exact, so 95.5 becomes "Rs 95.50" and 120.0
     * becomes "Rs 120.00".
     */
    private val money: (Double) -> String = { "Rs %.2f".format(it) }

    /**
     * The last two arguments are the priced and total item counts that the label reports. For
     * example, coverage(3, 5) reads 3/5 with 5 - 3 = 2 missing.
     */
    private fun coverage(priced: Int, total: Int) = ProfitCoverage(120.0, 400.0, 500.0, 0.0, 0.0, priced, total)

    @Test
    fun profitIsFormattedAndCoverageTellsFullFromPartial() {
        updateProfitView(value, label, 120.0, coverage(4, 4), money)
        assertEquals("Rs 120.00", value.text.toString())
        assertEquals("Full cost coverage for included sales", label.text.toString())

        updateProfitView(value, label, 95.5, coverage(3, 5), money)
        assertEquals("Rs 95.50", value.text.toString())
        assertEquals("Partial: 3/5 items costed, 2 missing cost", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    fun periodWithoutItemsHidesTheCoverageLineAndToleratesNoLabel() {
        // ProfitCoverage.EMPTY stands for a period with no items, so the label is both emptied and
        // set to GONE instead of showing a count.
        updateProfitView(value, label, 0.0, ProfitCoverage.EMPTY, money)
        assertEquals("", label.text.toString())
        assertEquals(View.GONE, label.visibility)

        // A null label is accepted, and the value TextView is still updated.
        updateProfitView(value, null, 10.0, coverage(1, 2), money)
        assertEquals("Rs 10.00", value.text.toString())
    }
}
