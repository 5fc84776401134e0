/*
 * Checks that the activity can host a purchase, records a pending attempt for the trimmed account
 * id, makes sure the billing client is connected, resolves product details and a subscription
 * offer, and then launches the Play billing flow. Every preflight failure goes through
 * failPreflight, which clears the pending attempt under listenerLock, logs, reports FAILED when an
 * account id exists, and emits PurchaseFailed. The launch result follows the same clearing and reporting
 * pattern. The pending attempt is kept only when launchBillingFlow answers OK.
 */
package app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.withContext

/** Runs the preflight checks for a Play checkout and launches the billing flow. */
internal class CheckoutFlowLauncher(
    private val manager: BillingManager,
    private val rawAccountId: String?,
    private val productId: String,
    private val basePlanId: String?,
    private val profileId: String?,
    private val activity: FragmentActivity,
) {
    /**
     * Returns true only when the flow was launched with OK, and false for every failure or
     * cancellation; it suspends while waiting for a connection and while looking up details.
     */
    suspend fun launch(): Boolean {
        // A finishing, destroyed or not-yet-resumed activity cannot show the dialog, so this check
        // runs first and nothing is recorded or reported in that case.
        if (activity.isFinishing || activity.isDestroyed || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            BillingManager.logTag(manager, "Activity is finishing, destroyed, or not resumed")
            return false
        }

        // Blank ids become null, so "  " gives null and " 42 " gives "42"; with null, no attempt
        // is stored, no status is reported and no account id is set on the flow.
        val shopId = rawAccountId?.trim()?.takeIf { it.isNotBlank() }
        if (shopId != null) {
            // Written under listenerLock, the same lock that every clearing path takes.
            synchronized(manager.listenerLock) {
                manager.pendingRequest = PlayAttemptContext(
                    shopId = shopId,
                    productId = productId,
                    initiatedAtMs = System.currentTimeMillis()
                )
            }
            // ATTEMPT is reported with a 120-hour ttl, while the FAILED reports below use 48.
            BillingManager.reportPurchaseStatus(
                manager = manager,
                shopId = shopId,
                productId = productId,
                status = "ATTEMPT",
                purchaseState = null,
                errorMsg = null,
                ttlHours = 120
            )
        }

        // Waits up to 5000 ms only when the client is not ready; a timeout ends the checkout as
        // SERVICE_UNAVAILABLE.
        if (!manager.billingClient.isReady) {
            val connected = manager.awaitConnection(5000L)
            if (!connected) {
                failPreflight(manager, shopId, productId, BillingResponseCode.SERVICE_UNAVAILABLE, "Billing client not ready and could not connect")
                return false
            }
        }

        // Only these four ids count as subscriptions here, and this only sets the lookup order;
        // the fetched details' own productType decides later whether an offer token is needed.
        val isSubscription = productId in listOf(
            "sub_cloud_sync_pro_monthly", "cloud_1year", "cloud_2year", "sub_cloud_sync_pro_yearly"
        )

        // An entry already in activePurchasesFlow with this productId is reused, and the lookups
        // below run only when none matches.
        var details = manager.activePurchasesFlow.value.firstOrNull { it.productId == productId }
        if (details == null) {
            // Each lookup runs on manager.dispatcher, and a null result makes the Elvis chain
            // below try the other product type.
            suspend fun fetch(type: String) = withContext(manager.dispatcher) {
                ProductDetailsQuery(productId, type, manager).run()
            }
            // Try the expected product type first, then fall back to the other one.
            details = if (isSubscription) fetch(BillingClient.ProductType.SUBS) ?: fetch(
                BillingClient.ProductType.INAPP
            )
            else fetch(BillingClient.ProductType.INAPP) ?: fetch(
                BillingClient.ProductType.SUBS
            )
        }

        // Both product types returned nothing, so the checkout fails as ITEM_UNAVAILABLE.
        if (details == null) {
            failPreflight(manager, shopId, productId, BillingResponseCode.ITEM_UNAVAILABLE, "Product details not found for $productId")
            return false
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details!!)
        // Subscriptions need an offer token, while in-app products are launched without one.
        if (details!!.productType == BillingClient.ProductType.SUBS) {
            // With no offer for basePlanId the checkout fails; a null basePlanId shows as
            // "default" only in the log text.
            val offerToken = BillingUtils.selectOfferDetails(details!!, basePlanId)?.offerToken
            if (offerToken == null) {
                failPreflight(manager, shopId, productId, BillingResponseCode.ITEM_UNAVAILABLE, "No subscription offer available for $productId (basePlan: ${basePlanId ?: "default"})")
                return false
            }
            productDetailsParams.setOfferToken(offerToken)
        }

        val paramsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams.build()))

        // The account id is attached only when present, and the profile id only when it is not
        // null or blank.
        if (shopId != null) {
            paramsBuilder.setObfuscatedAccountId(shopId)
        }
        if (!profileId.isNullOrBlank()) {
            paramsBuilder.setObfuscatedProfileId(profileId)
        }

        val params = paramsBuilder.build()
        // Runs after the params are built but before launching; a false result ends the checkout
        // as BILLING_UNAVAILABLE.
        if (manager.rateLimiter(activity) != true) {
            failPreflight(manager, shopId, productId, BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Services not available")
            return false
        }

        // A thrown exception is logged and turned into an ERROR result carrying its message, so
        // the code below handles throws and error codes the same way.
        val billingResult = runCatching {
            manager.billingClient.launchBillingFlow(activity, params)
        }.onFailure { throwable ->
            manager.appLogger.logError("BillingManager", "Failed to launch billing flow", throwable)
        }.getOrElse {
            BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.ERROR)
                .setDebugMessage(it.message ?: "Launch billing flow error")
                .build()
        }

        val responseName = BillingUtils.responseCodeName(billingResult.responseCode)
        BillingManager.logMessage(
            manager,
            "launchBillingFlow code: ${billingResult.responseCode} ($responseName), msg: ${billingResult.debugMessage}"
        )

        // Any non-OK result clears the pending attempt; USER_CANCELED emits only PurchaseCancelled and
        // reports no FAILED status.
        if (billingResult.responseCode != BillingResponseCode.OK) {
            synchronized(manager.listenerLock) { manager.pendingRequest = null }
            if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                manager.eventChannel.tryEmit(
                    PurchaseCancelled(
                        shopId = shopId,
                        productId = productId
                    )
                )
                return false
            }
            // The code name serves both as purchaseState in the report and as stage in the event.
            val errorCode = BillingUtils.responseCodeName(billingResult.responseCode)
            val errorMessage = BillingUtils.billingErrorMessage(billingResult.responseCode, billingResult.debugMessage)
            if (shopId != null) {
                BillingManager.reportPurchaseStatus(
                    manager = manager,
                    shopId = shopId,
                    productId = productId,
                    status = "FAILED",
                    purchaseState = errorCode,
                    errorMsg = errorMessage,
                    ttlHours = 48
                )
            }
            manager.eventChannel.tryEmit(
                PurchaseFailed(
                    responseCode = billingResult.responseCode,
                    shopId = shopId,
                    productId = productId,
                    stage = errorCode,
                    message = errorMessage
                )
            )
            return false
        }

        return true
    }

    private companion object {
        /**
         * Gives every preflight failure the same handling as a failed launch: clear the attempt,
         * derive the stage and message from the code and detail, log, report FAILED with a 48-hour
         * ttl when shopId is known, and emit PurchaseFailed.
         */
        fun failPreflight(manager: BillingManager, shopId: String?, productId: String, responseCode: Int, detail: String) {
            synchronized(manager.listenerLock) { manager.pendingRequest = null }
            val stage = BillingUtils.responseCodeName(responseCode)
            val message = BillingUtils.billingErrorMessage(responseCode, detail)
            BillingManager.logTag(manager, "Checkout preflight failed ($stage) for shop=${shopId ?: "unknown"} product=$productId: $message")
            if (shopId != null) {
                BillingManager.reportPurchaseStatus(manager, shopId, productId, "FAILED", stage, message, 48)
            }
            manager.eventChannel.tryEmit(PurchaseFailed(responseCode, shopId, productId, stage, message))
        }
    }
}
