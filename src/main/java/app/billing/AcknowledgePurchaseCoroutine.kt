/*
 * Acknowledges a Play purchase by token, first calling awaitConnection(5_000L) if the client is
 * not ready, and reports success only when Play returns response code 0.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun BillingManager.acknowledgePurchaseCoroutine(
    purchaseToken: String
): Boolean {
    if (!billingClient.isReady && !awaitConnection(5_000L)) {
        logMessage("Billing client not ready for acknowledge")
        return false
    }
    // Suspends until the acknowledge callback fires.
    return suspendCancellableCoroutine { cont ->
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { result ->
            cont.resume(result.responseCode == 0)
        }
    }
}
