/*
 * Drives the orders panel views from view model state as a suspend task chosen by caseId. Case 0
 * merges pending orders, the session flag, license validity and processing ids into one Quadruple
 * stream. Each value goes to a NoOpErrorHandler that holds the views, and collectLatest cancels
 * any unfinished handling when a newer value arrives. Any other case runs a NoOpErrorHandler with
 * case 1 each time the view lifecycle reaches STARTED, and cancels it when the lifecycle drops
 * below STARTED.
 */
package app.orders

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class OrderStateCollector(
    private val fragment: OrdersFragment,
    private val ordersNewBadge: TextView,
    private val ordersWaitingCount: TextView,
    private val emptyTitle: TextView,
    private val emptyText: TextView,
    private val caughtUpContainer: View,
    private val ordersHeader: TextView,
    private val caseId: Int = 1,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = execute()

    suspend fun execute() {
        when (caseId) {
            0 -> {
                val vm = fragment.getViewModel()
                // combine emits only after all four flows have emitted once. All four are
                // StateFlows in OrdersViewModel, so the first merged value arrives without
                // waiting.
                combine(
                    vm.pendingOrders,
                    vm.sessionFlag,
                    vm.licenseValid,
                    vm.processingIds,
                ) { orders, flag, valid, processing ->
                    Quadruple(orders, flag, valid, processing)
                }.collectLatest(
                    NoOpErrorHandler(
                        fragment,
                        ordersNewBadge,
                        ordersWaitingCount,
                        emptyTitle,
                        emptyText,
                        caughtUpContainer,
                        ordersHeader,
                        null,
                        0,
                    ),
                )
            }
            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    NoOpErrorHandler(
                        fragment,
                        ordersNewBadge,
                        ordersWaitingCount,
                        emptyTitle,
                        emptyText,
                        caughtUpContainer,
                        ordersHeader,
                        null,
                        1,
                    ),
                )
            }
        }
    }
}
