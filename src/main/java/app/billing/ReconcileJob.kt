/*
 * Runs one billing step chosen by kind. Kind 0 waits two seconds and reconnects if the client is
 * not ready. Kind 1 runs PurchaseQuery on the manager's dispatcher. Any other kind either waits up
 * to 5000 ms for a connection or, when the client is ready, fetches product details.
 */
package app.billing

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ReconcileJob(private val billingManager: BillingManager, private val kind: Int) {
    suspend fun run() {
        when (kind) {
            0 -> {
                delay(2000L)
                if (!billingManager.billingClient.isReady) {
                    billingManager.ensureConnected()
                    return
                }
                return
            }
            1 -> {
                withContext(billingManager.dispatcher) {
                    PurchaseQuery(billingManager, false).run()
                }
                return
            }
            else -> {
                if (!billingManager.billingClient.isReady) {
                    billingManager.awaitConnection(5000L)
                    return
                }
                billingManager.loadProductDetails()
                return
            }
        }
    }
}
