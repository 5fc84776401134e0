/*
 * Tap on a row of the reports screen: kind 0 (a day row) opens the daily sales screen, kind 1 (a
 * top-selling item row) opens the top products screen.
 */
package reports

import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import com.oblelin.pos.R

class ReportRowClickListener(private val fragment: ReportsFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> fragment.findNavController().navigate(R.id.action_reportsFragment_to_dailySalesFragment)
            else -> fragment.findNavController().navigate(R.id.action_reportsFragment_to_topProductsFragment)
        }
    }
}
