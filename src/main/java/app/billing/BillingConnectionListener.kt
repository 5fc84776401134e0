/*
 * Completes one BillingManager connection attempt: true when Play billing set up with OK, false
 * otherwise. A successful setup loads the product details and refreshes the purchases; a dropped
 * service clears the attempt so that the next ensureConnected starts a new one.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred

internal class BillingConnectionListener(
    private val manager: BillingManager,
    private val deferred: CompletableDeferred<Boolean>,
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        synchronized(manager.stateLock) {
            if (manager.connectionJob === deferred) {
                manager.connectionJob = null
            }
        }
        deferred.complete(ok)
        if (ok) {
            manager.loadProductDetails()
            manager.refreshPurchases()
        } else {
            manager.logWarning("Billing setup failed: ${BillingUtils.responseCodeName(billingResult.responseCode)}")
        }
    }

    override fun onBillingServiceDisconnected() {
        synchronized(manager.stateLock) {
            if (manager.connectionJob === deferred) {
                manager.connectionJob = null
            }
        }
        deferred.complete(false)
    }
}
