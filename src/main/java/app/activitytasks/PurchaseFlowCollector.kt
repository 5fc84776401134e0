/*
 * Handles values from the billing flows for a single shop. With kind 0, the value is a list of
 * purchases: it reconciles them when any purchase is found for the shop, then passes a purchase
 * matched by code to the billing manager. Any other kind ignores the value and reconciles with
 * null.
 */
package app.activitytasks

import app.helpers.AppHelpers.findPurchaseByCode
import app.helpers.AppHelpers.findPurchaseForShop
import app.model.ShopInfo
import com.android.billingclient.api.Purchase
import com.oblelin.datafleepos.MainActivity
import kotlinx.coroutines.flow.FlowCollector

class PurchaseFlowCollector(
    private val kind: Int,
    private val activity: MainActivity,
    private val session: ShopInfo,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            val purchases = value as List<Purchase>
            val shopId = session.shopId
            // Reconciling and handling a purchase are separate checks, so one list can trigger
            // both, either one, or neither.
            if (findPurchaseForShop(shopId, purchases) != null) {
                activity.playPurchaseReconciler.reconcilePurchases(shopId, null)
            }
            findPurchaseByCode(shopId, purchases)?.let { purchase ->
                activity.billingManager.trackPendingPurchase(purchase, shopId)
            }
        } else {
            activity.playPurchaseReconciler.reconcilePurchases(session.shopId, null)
        }
    }
}
