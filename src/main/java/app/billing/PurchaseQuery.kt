/*
 * Reads the current purchases of both product types from the billing client and stores the merged
 * list in manager.purchaseEvents. Subscriptions are queried before in-app items. A type whose
 * query fails is left out. If both queries fail, or no connection comes in time, the last
 * published list is returned unchanged.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

/** Queries subscription and in-app purchases and publishes the combined list. */
internal class PurchaseQuery(
    private val manager: BillingManager,
    private val waitForConnection: Boolean,
) {
    /**
     * Waits up to 5000 ms for a connection only when waitForConnection is true and the client is
     * not ready; otherwise the queries run at once.
     */
    suspend fun run(): List<Purchase> {
        if (!manager.billingClient.isReady && waitForConnection) {
            val connected = manager.awaitConnection(5000L)
            if (!connected) return manager.purchaseEvents.value
        }
        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val resultSubs = manager.billingClient.queryPurchasesAsync(subsParams)

        val inappParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val resultInApp = manager.billingClient.queryPurchasesAsync(inappParams)


        val subsSuccess = resultSubs.billingResult.responseCode == BillingClient.BillingResponseCode.OK
        val inAppSuccess = resultInApp.billingResult.responseCode == BillingClient.BillingResponseCode.OK

        // One successful query is enough to replace the stored list; for example, SUBS OK with 2
        // purchases and INAPP failing publishes just those 2, dropping any in-app entries stored
        // before.
        return if (subsSuccess || inAppSuccess) {
            val combined = mutableListOf<Purchase>()
            if (subsSuccess) combined.addAll(resultSubs.purchasesList)
            if (inAppSuccess) combined.addAll(resultInApp.purchasesList)

            manager.purchaseEvents.value = combined
            combined
        } else manager.purchaseEvents.value
    }
}
