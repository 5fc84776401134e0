/*
 * Chooses how the customers screen observes its view model, based on mode. Mode 0 collects uiState
 * directly into a CustomersListCollector built from the same views. Any other mode runs a
 * CustomersStatsCollector with those views inside repeatOnLifecycle. Either way, start suspends
 * for as long as collection lasts, so it must be called from a coroutine that may stay suspended.
 */
package app.customers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.customers.CustomersFragment

class CustomersUiBinder(
    private val fragment: CustomersFragment,
    private val emptyStateView: android.widget.TextView,
    private val listView: androidx.recyclerview.widget.RecyclerView,
    private val summaryView: android.view.View,
    private val totalDueView: android.widget.TextView,
    private val countView: android.widget.TextView,
    private val dueSummaryView: android.widget.TextView,
    private val overdueSummaryView: android.widget.TextView,
    private val rootView: android.view.View,
    private val defaultActionsView: android.view.View,
    private val mode: Int
) {

    suspend fun start() {
        if (mode == 0) {
            collectUiState()
        } else {
            collectWhileStarted()
        }
    }

    private suspend fun collectUiState() {
        fragment.viewModel.uiState.collect(
            CustomersListCollector(fragment, emptyStateView, listView, summaryView, totalDueView, countView, dueSummaryView, overdueSummaryView, rootView, defaultActionsView)
        )
    }

    /**
     * repeatOnLifecycle suspends until the view lifecycle is destroyed. It relaunches the block on
     * each entry to STARTED and cancels it on leaving, so no updates reach views while stopped.
     */
    private suspend fun collectWhileStarted() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CustomersStatsCollector(fragment, emptyStateView, listView, summaryView, totalDueView, countView, dueSummaryView, overdueSummaryView, rootView, defaultActionsView).start()
        }
    }
}
