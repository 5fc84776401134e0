/*
 * Binds the orders sheet's views to its view model's state. collect merges four flows into a
 * Quadruple, casts the pending orders and processing ids, and hands both to the fragment's
 * adapter. It then sets the badge, waiting count, list and caught-up views from the order count
 * alone. It suspends until cancelled, so the caller decides when it runs.
 */
package app.orders

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal class OrdersSheetCollector(
    private val fragment: QrOrdersBottomSheet,
    private val newBadge: TextView,
    private val waitingCount: TextView,
    private val caughtUpContainer: View,
    private val ordersList: RecyclerView,
) {
    // Combines the view model's order flows and re-renders the sheet on every change.
    suspend fun collect() {
        val viewModel = fragment.viewModel
        // combine emits only after all four flows have a value, and collectLatest drops an
        // unfinished render when a newer tuple arrives; the session flag and license values are
        // ignored.
        combine(
            viewModel.pendingOrders,
            viewModel.sessionFlag,
            viewModel.licenseValid,
            viewModel.processingIds,
        ) { real, dev, license, processingIds ->
            Quadruple(real, dev, license, processingIds)
        }.collectLatest { (real, _, _, processingIds) ->
            @Suppress("UNCHECKED_CAST")
            val entries = real as List<PendingOrder>
            // For an empty list the count is 0, so the badge, waiting count and list hide and the
            // caught-up view shows; three orders show "3" in both counters.
            val realCount = entries.size

            // The adapter gets the processing set before the new list, so rows bound for that list
            // see the current ids.
            @Suppress("UNCHECKED_CAST")
            fragment.adapter.processingIds = processingIds as Set<String>
            fragment.adapter.submitOrders(entries, processingIds)

            newBadge.isVisible = realCount > 0
            newBadge.text = realCount.toString()

            caughtUpContainer.isVisible = realCount == 0
            ordersList.isVisible = realCount > 0

            waitingCount.isVisible = realCount > 0
            waitingCount.text = realCount.toString()
        }
    }
}
