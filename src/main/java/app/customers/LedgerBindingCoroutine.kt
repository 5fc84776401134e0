/*
 * Binds the customer detail views to the view model's state while the fragment's view is at least
 * started, and leaves all rendering to LedgerSummaryCollector.
 */
package app.customers

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment

class LedgerBindingCoroutine(
    private val fragment: CustomerDetailFragment,
    private val nameView: TextView,
    private val initialView: TextView,
    private val titleView: TextView,
    private val phoneView: TextView,
    private val balanceView: TextView,
    private val statusView: TextView,
    private val sinceView: TextView?,
    private val dividerView: View?,
    private val totalCreditView: TextView,
    private val totalPaymentView: TextView,
    private val balanceTotalView: TextView,
) {

    suspend fun bind() {
        val owner = fragment.viewLifecycleOwner
        // repeatOnLifecycle restarts this block each time the view reaches STARTED and cancels it
        // when the view drops below, so no updates land on a stopped view; bind itself suspends
        // until the lifecycle is destroyed.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val flow = fragment.viewModel.uiState
            // A fresh collector is built on each restart, and it keeps no state of its own between
            // emissions.
            val collector = LedgerSummaryCollector(
                nameView,
                initialView,
                titleView,
                phoneView,
                balanceView,
                fragment,
                statusView,
                sinceView,
                dividerView,
                totalCreditView,
                totalPaymentView,
                balanceTotalView,
            )
            flow.collect(collector)
        }
    }
}
