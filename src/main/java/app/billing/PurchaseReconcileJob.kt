/*
 * Reconciles one Google Play purchase for a shop with the server, inside the reconciler's shared
 * mutex so that only one reconciliation at a time reads or writes the stored license, the
 * verified-purchase record and the backoff map. It first refuses blocked accounts. It then tries
 * to grant from the cached verified record without a server check. Only on a cache miss while
 * online does it ask the billing manager to verify the token. Failures feed the per-key backoff,
 * while successes clear it and pass the tagged license to PurchaseRecordJob.
 */
package app.billing

import app.model.LicenseStatus
import java.net.HttpURLConnection
import java.security.MessageDigest
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PurchaseReconcileJob(
    private val shop: String,
    private val reconciler: PlayPurchaseReconciler,
    private val purchase: Purchase,

) {
    suspend operator fun invoke(): ServerVerificationResult {
        // A blank shop is rejected before the lock is taken, so it never touches shared state.
        if (shop.isBlank()) return ServerVerificationResult(false, errorMessage = "Invalid shop")

        return reconciler.mutex.withLock {
            val remote = reconciler.licensePreferences.readShopStatus(shop)
            val isOnline = reconciler.networkMonitor.isOnline()
            val remoteLive = if (isOnline) {
                runCatching { reconciler.licenseRemoteDataSource.fetchShopData(shop) }.getOrNull()
            } else {
                null
            }
            // Live status wins. The stored status counts only when no live data exists, either
            // because the device is offline or because the fetch threw, which runCatching turns
            // into null.
            if (remoteLive?.status == LicenseStatus.BLOCKED || (remoteLive == null && remote?.status == LicenseStatus.BLOCKED)) {
                return@withLock ServerVerificationResult(
                    false,
                    errorMessage = "Account is blocked",
                    httpStatusCode = HttpURLConnection.HTTP_FORBIDDEN
                )
            }

            val now = reconciler.clock.timeMillis()
            val purchaseToken = purchase.purchaseToken
            // The token is hashed to lowercase hex SHA-256, and only this digest is used for the
            // backoff key and the logs, where just its first 8 characters appear.
            val tokenDigest = MessageDigest.getInstance("SHA-256").digest(purchaseToken.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
            val ackKey = PlayPurchaseReconciler.ackKey(shop, tokenDigest)

            val cached = reconciler.licensePreferences.fetchLicenseSnapshot(shop)
            // This cache path grants only if shouldGrant accepts and the resolved license is
            // PREMIUM_ACTIVE. Any other outcome falls through to server verification.
            if (PlayPurchaseReconciler.shouldGrant(purchase, tokenDigest, remoteLive, cached, now)) {
                val cachedLicense = reconciler.pickLicense(remoteLive, remote)
                if (cachedLicense != null && cachedLicense.status == LicenseStatus.PREMIUM_ACTIVE) {
                    if (reconciler.shouldReplaceLicense(remote, cachedLicense)) {
                        // NonCancellable lets the sync finish even if the caller is cancelled, so
                        // stored state is not left half-updated.
                        withContext(NonCancellable) { AccountSyncJob(reconciler, cachedLicense)() }
                    }
                    reconciler.backoffByKey.remove(ackKey)
                    return@withLock ServerVerificationResult(
                        true,
                        cachedLicense,
                        httpStatusCode = HttpURLConnection.HTTP_OK
                    )
                }
            }

            // Going offline after a cache miss returns without changing backoff.
            if (!isOnline) return@withLock ServerVerificationResult(false, errorMessage = "Offline")

            val productId = purchase.products.firstOrNull().orEmpty()
            val result = reconciler.billingManager.verifyPurchaseWithTransportResult(
                shop = shop,
                purchaseToken = purchaseToken,
                productId = productId,
                orderId = purchase.orderId
            )
            if (!result.verified || result.license == null) {
                val statusCode = result.httpStatusCode
                // Pending settlement always backs off as retryable and passes false as the last
                // flag, unlike other failures.
                if (result.pendingSettlement) {
                    reconciler.computeBackoff(ackKey, now, true, false)
                    reconciler.logger.logInfo(
                        "PlayPurchaseReconciler",
                        "Checkout Play purchase awaiting settlement (HTTP ${statusCode ?: HttpURLConnection.HTTP_ACCEPTED}) " +
                            "for shop=$shop product=$productId tokenDigest=${tokenDigest.take(8)}"
                    )
                } else {
                    // A missing status, 408, 429 or any status of 500 and above is retryable. For
                    // example, 503 retries and 404 does not.
                    val retryable =
                        statusCode == null ||
                            statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                            statusCode == 429 ||
                            statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR
                    reconciler.computeBackoff(ackKey, now, retryable, true)
                }
                return@withLock result
            }

            // Licenses confirmed here are always tagged with the Play billing source.
            val serverLicense = if (result.license.updatedBy != "play-billing-service") {
                result.license.copy(updatedBy = "play-billing-service")
            } else {
                result.license
            }
            // The record is persisted without cancellation before the backoff is cleared.
            withContext(NonCancellable) {
                PurchaseRecordJob(reconciler, serverLicense, shop, tokenDigest, purchase, remoteLive, now)()
            }

            reconciler.backoffByKey.remove(ackKey)
            return@withLock ServerVerificationResult(
                result.verified,
                serverLicense,
                result.errorMessage,
                result.httpStatusCode,
                result.pendingSettlement
            )
        }
    }
}
