/*
 * Starts one billing observation for a shop and suspends until it ends. Mode 0 feeds purchase
 * events into the purchase collector. Any other mode reconciles on each connectivity change.
 */
package app.activitytasks

import app.model.ShopInfo
import com.oblelin.datafleepos.MainActivity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

class BillingObserverCoroutine(
    private val mode: Int,
    private val activity: MainActivity,
    private val session: ShopInfo,
) {
    suspend operator fun invoke() {
        if (mode == 0) {
            activity.billingManager.purchaseEventsFlow.collect(PurchaseFlowCollector(0, activity, session))
        } else {
            // Reconcile purchases whenever connectivity changes after the initial state.
            activity.networkMonitor.observeConnectivity()
                .distinctUntilChanged()
                .drop(1)
                .collect(PurchaseFlowCollector(1, activity, session))
        }
    }
}
