/*
 * Reconciles Google Play purchases against shop licenses: it decides when to acknowledge a
 * purchase, which license to keep and how long to wait before retrying. Per-key state lives in two
 * concurrent maps. ackCooldowns holds the earliest time an acknowledge may run again, and
 * backoffByKey holds exponential retry state. Both license choice and license replacement favour
 * active premium licenses last written by play-billing-service. The companion's shouldGrant uses
 * no instance state.
 */
package app.billing

import app.license.LicenseRepository
import app.license.VerifiedPlayPurchaseRecord
import app.menu.SystemClock2
import app.model.LicenseStatus
import app.model.ShopLicense
import app.currency.NetworkMonitor
import app.logging.AppLogger
import app.remote.RemoteShopFetcher
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap

class PlayPurchaseReconciler(
    internal val billingManager: BillingManager,
    internal val licenseRemoteDataSource: RemoteShopFetcher,
    internal val licensePreferences: LicenseRepository,
    internal val networkMonitor: NetworkMonitor,
    internal val clock: SystemClock2,
    internal val logger: AppLogger,
    internal val applicationScope: CoroutineScope,
) {
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    internal val backoffByKey = ConcurrentHashMap<String, BackoffState>()
    internal val mutex = Mutex()
    private val ackCooldowns: MutableMap<String, Long> = ConcurrentHashMap()
    /**
     * Times in milliseconds: backoff starts at 5 minutes and is capped at 30, and a failed
     * acknowledge blocks that key for 60 seconds.
     */
    private val ackBackoffBaseMs = 5 * 60 * 1000L
    private val maxBackoffMs = 30 * 60 * 1000L
    private val ackRetryDelayMs = 60 * 1000L

    /**
     * Reconciles the shop's purchased Play plan, if any, with its license. A key still in backoff
     * is skipped, acknowledging only when its failure allows it. Otherwise PurchaseReconcileJob
     * checks the cache or the server: a confirmed license is acknowledged and reported as
     * AlreadySynced when the remote license already holds it, or PurchaseVerified. Failures become
     * PendingSettlement, RetryableFailure (which still acknowledges) or Rejected. Null means the
     * shop has no purchase.
     */
    suspend fun reconcilePurchases(shopId: String, remote: ShopLicense?): PurchaseState? {
        val purchase = PurchaseQuery(billingManager, true).run()
            .firstOrNull { BillingUtils.isPurchasedFor(it, shopId) } ?: return null
        val now = clock.timeMillis()
        val tokenHash = BillingUtils.sha256Hex(purchase.purchaseToken)
        val key = ackKey(shopId, tokenHash)
        val backoff = backoffByKey[key]
        if (backoff != null && now < backoff.nextAttemptAtMs) {
            val ack = if (backoff.allowsAckOnCooldown()) {
                acknowledgePurchase(shopId, key, tokenHash, purchase, now)
            } else {
                AckAttemptResult(false, false)
            }
            return SkippedCooldown(backoff.nextAttemptAtMs, ack.attempted, ack.succeeded)
        }
        val result = PurchaseReconcileJob(shopId, this, purchase)()
        val license = result.license
        if (result.verified && license != null) {
            val ack = acknowledgePurchase(shopId, key, tokenHash, purchase, now)
            return if (remote != null && !shouldReplaceLicense(remote, license)) {
                AlreadySynced(license, ack.attempted, ack.succeeded)
            } else {
                PurchaseVerified(license, ack.attempted, ack.succeeded)
            }
        }
        val status = result.httpStatusCode
        val nextRetryAtMs = backoffByKey[key]?.nextAttemptAtMs ?: now
        if (result.pendingSettlement) {
            return PurchaseState.PendingSettlement(result.errorMessage, status, nextRetryAtMs)
        }
        // The same rule as the job's backoff: no status, 408, 429 and 5xx may be retried.
        val retryable = status == null || status == 408 || status == 429 || status >= 500
        if (!retryable) {
            return Rejected(result.errorMessage, status, nextRetryAtMs)
        }
        val ack = acknowledgePurchase(shopId, key, tokenHash, purchase, now)
        return RetryableFailure(license, result.errorMessage, status, nextRetryAtMs, ack.attempted, ack.succeeded)
    }

    /**
     * The first flag is true only when the billing client was actually asked to acknowledge; the
     * second is true when the purchase counts as acknowledged. An already-acknowledged purchase
     * clears the cooldown and skips the call, and a key still cooling down is deferred.
     */
    private suspend fun acknowledgePurchase(
        shopId: String,
        key: String,
        tokenHash: String,
        purchase: Purchase,
        timestamp: Long,
    ): AckAttemptResult {
        if (purchase.isAcknowledged) {
            ackCooldowns.remove(key)
            return AckAttemptResult(false, true)
        }
        val cooldownUntil = ackCooldowns[key] ?: 0L
        if (timestamp < cooldownUntil) {
            logger.logDebug("PlayPurchaseReconciler", "Deferring Play acknowledge for shop=$shopId tokenDigest=${tokenHash.take(8)} (ack cooldown)")
            return AckAttemptResult(false, false)
        }
        val productId = purchase.products.firstOrNull().orEmpty()
        val acknowledged = billingManager.acknowledgePurchaseCoroutine(purchase.purchaseToken)
        if (acknowledged) {
            ackCooldowns.remove(key)
            logger.logInfo("PlayPurchaseReconciler", "Acknowledged Play purchase for shop=$shopId product=$productId tokenDigest=${tokenHash.take(8)}")
        } else {
            // A failure at timestamp 1000 defers this key until 61000.
            ackCooldowns[key] = timestamp + ackRetryDelayMs
            logger.logWarning("PlayPurchaseReconciler", "Play acknowledge failed for shop=$shopId product=$productId tokenDigest=${tokenHash.take(8)}; eligible for retry", null)
        }
        return AckAttemptResult(true, acknowledged)
    }

    /**
     * Records a transient failure for the key and returns the absolute retry time.
     */
    private fun nextCooldownMs(key: String, timestamp: Long): Long {
        return computeBackoff(key, timestamp, isTransient = true, allowAckOnCooldown = false)
    }

    /**
     * Checks preferred first, then fallback, for an active premium license from
     * play-billing-service; if neither qualifies, returns preferred when non-null, else fallback.
     */
    internal fun pickLicense(preferred: ShopLicense?, fallback: ShopLicense?): ShopLicense? {
        if (preferred != null && preferred.status == LicenseStatus.PREMIUM_ACTIVE && preferred.updatedBy == "play-billing-service") {
            return preferred
        }
        if (fallback != null && fallback.status == LicenseStatus.PREMIUM_ACTIVE && fallback.updatedBy == "play-billing-service") {
            return fallback
        }
        return preferred ?: fallback
    }

    /**
     * Only an active premium incoming license may replace. It replaces a missing, inactive or
     * non-Play-billing current license, and otherwise only a different subscription as
     * isSameSubscription judges it.
     */
    internal fun shouldReplaceLicense(current: ShopLicense?, incoming: ShopLicense): Boolean {
        if (incoming.status != LicenseStatus.PREMIUM_ACTIVE) {
            return false
        }
        if (current == null) {
            return true
        }
        if (current.status != LicenseStatus.PREMIUM_ACTIVE) {
            return true
        }
        if (current.updatedBy != "play-billing-service") {
            return true
        }
        return !incoming.isSameSubscription(current)
    }

    // True unless the license is an active premium one without expiry or with an expiry still ahead.
    private fun isLicenseValidAt(license: ShopLicense?, nowUtcMillis: Long): Boolean {
        if (license == null || license.status != LicenseStatus.PREMIUM_ACTIVE) {
            return true
        }
        val expiry = license.expiryDate
        return expiry != null && expiry <= nowUtcMillis
    }

    /**
     * The exponent is the previous attempt count capped at 10, so the shift stays small. Transient
     * failures wait 5 minutes times 2^exponent, clamped to 30 minutes, and others always wait 30.
     * With 2 prior attempts that is 20 minutes, stored as attempt 3; with 3 prior attempts 40
     * minutes clamps to 30.
     */
    internal fun computeBackoff(key: String, timestamp: Long, isTransient: Boolean, allowAckOnCooldown: Boolean): Long {
        val previous = backoffByKey[key]
        val nextAttempt = (previous?.attempts ?: 0) + 1
        val exponent = if (previous?.attempts ?: 0 > 10) 10 else previous?.attempts ?: 0
        val scaled = ackBackoffBaseMs * (1L shl exponent)
        val backoff = if (isTransient) Math.min(scaled, maxBackoffMs) else maxBackoffMs
        val nextRetryAtUtcMillis = timestamp + backoff
        backoffByKey[key] = BackoffState(nextAttempt, nextRetryAtUtcMillis, isTransient, allowAckOnCooldown)
        return nextRetryAtUtcMillis
    }

    companion object {
        /**
         * Shop "s1" and hash "ab" give "s1:ab".
         */
        internal fun ackKey(shopId: String, tokenHash: String): String {
            return joinWithColon(shopId, tokenHash)
        }

        private fun joinWithColon(left: String, right: String): String {
            val sb = StringBuilder()
            sb.append(left)
            sb.append(":")
            sb.append(right)
            return sb.toString()
        }

        private fun isLifetimePurchase(purchase: Purchase): Boolean {
            return purchase.products.any { it == "local_lifetime" || it == "inapp_local_pro_lifetime" }
        }

        /**
         * True when the remote license already covers the purchase or a matching cached record is
         * still current. The remote must be active, from play-billing-service, not predating a
         * newer one-time purchase, and unexpired; with no expiry it counts only for lifetime
         * products. The cache must match token hash and purchase time, expire after timestamp, and
         * be no older than the remote.
         */
        fun shouldGrant(purchase: Purchase, tokenHash: String, remote: ShopLicense?, cachedPurchase: VerifiedPlayPurchaseRecord?, timestamp: Long): Boolean {
            val lifetime = isLifetimePurchase(purchase)
            // A non-renewing purchase at purchaseTime 200 against a remote updatedAt of 100 is
            // newer than the remote, so the remote cannot cover it.
            val replacementGrant = !purchase.isAutoRenewing && purchase.purchaseTime > 0L && remote?.updatedAt?.let { it > 0L && purchase.purchaseTime > it } ?: false
            val pbsActive = remote != null && remote.status == LicenseStatus.PREMIUM_ACTIVE && remote.updatedBy == "play-billing-service" && !replacementGrant && (remote.expiryDate?.let { it > timestamp } ?: lifetime)
            val sameCached = cachedPurchase != null && cachedPurchase.tokenHash == tokenHash && cachedPurchase.purchaseTime == purchase.purchaseTime && cachedPurchase.expiryDate > timestamp && (remote == null || remote.updatedAt <= cachedPurchase.remoteUpdatedAt)
            return pbsActive || sameCached
        }
    }
}
