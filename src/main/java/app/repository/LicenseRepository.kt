/*
 * Works out a shop's access state by combining a locally cached license, a license fetched from
 * the remote source, Play purchase reconciliation and the billing manager's active-purchase check.
 * getCurrentLicense and getLicense return the cached state when one exists and otherwise call
 * resolveLicense. resolveLicense fetches, reconciles, picks a winning license, applies the premium
 * overlay and saves the result. observeLicense does a lighter merge as a flow that re-runs each
 * time the cached license emits, pairing it with a single remote fetch. Both paths end in
 * applyPremiumOverlay, which promotes a license to PREMIUM_ACTIVE when billing reports an active
 * purchase.
 */
package app.repository

import app.billing.AlreadySynced
import app.billing.BillingManager
import app.billing.PurchaseState.PendingSettlement
import app.billing.PlayPurchaseReconciler
import app.billing.PurchaseVerified
import app.billing.Rejected
import app.compat.LicenseAccess
import app.currency.NetworkMonitor
import app.license.PurchaseSyncStore
import app.model.LicenseEntitlement
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.remote.RemoteShopFetcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class LicenseRepository(
    private val licensePreferences: app.license.LicenseRepository,
    private val licenseRemoteDataSource: RemoteShopFetcher,
    private val networkMonitor: NetworkMonitor,
    private val billingManager: BillingManager,
    private val sessionPreferences: PurchaseSyncStore,
    private val playPurchaseReconciler: PlayPurchaseReconciler,
) {
    suspend fun getCurrentLicense(): LicenseEntitlement {
        // A null session or a blank shop id falls back to default access without reading the
        // license store.
        val shopId = sessionPreferences.syncFlow.first()?.shopId
        return if (shopId.isNullOrBlank()) {
            defaultAccess(networkMonitor.isOnline())
        } else {
            val cached = licensePreferences.shopLicenseFlow(shopId).first()
            // A cached license is returned as is; resolveLicense runs only when nothing is cached
            // for this shop.
            cached?.toAccessState() ?: resolveLicense(shopId)
        }
    }

    /** The insights screen is open to a licence that allows access and is paid for (or in its trial). */
    suspend fun isAnalyticsUnlocked(): Boolean = getCurrentLicense().let { it.accessAllowed && it.hasPaidAccess }

    suspend fun getLicense(shopId: String): LicenseEntitlement =
        licensePreferences.readShopStatus(shopId)?.toAccessState() ?: resolveLicense(shopId)

    fun observeLicense(shopId: String): Flow<LicenseEntitlement> =
        combine(
            licensePreferences.shopLicenseFlow(shopId),
            flow { emit(licenseRemoteDataSource.fetchShopData(shopId)) },
        ) { localLicense, remoteLicense ->
            val merged = when {
                remoteLicense == null -> localLicense
                // Local wins only if remote is neither BLOCKED nor PREMIUM_EXPIRED, and either
                // remote is older or local is a billing-written premium grant while remote still
                // reports a trial; e.g. local PREMIUM_ACTIVE from "play-billing-service" and a
                // newer remote TRIAL_ACTIVE keeps local.
                localLicense != null &&
                    remoteLicense.status != LicenseStatus.BLOCKED &&
                    remoteLicense.status != LicenseStatus.PREMIUM_EXPIRED &&
                    (
                        remoteLicense.updatedAt < localLicense.updatedAt || (
                            localLicense.status == LicenseStatus.PREMIUM_ACTIVE &&
                                localLicense.updatedBy == "play-billing-service" &&
                                (remoteLicense.status == LicenseStatus.TRIAL_ACTIVE || remoteLicense.status == LicenseStatus.TRIAL_EXPIRED)
                            )
                        ) -> localLicense

                else -> remoteLicense
            }
            // Billing is not consulted once the merge says PREMIUM_EXPIRED, so the overlay cannot
            // turn it back into premium.
            val hasActivePurchase =
                if (merged?.status == LicenseStatus.PREMIUM_EXPIRED) false else billingManager.hasActivePurchase(shopId)
            val finalLicense = applyPremiumOverlay(shopId, merged, localLicense, hasActivePurchase)
            // Only non-blocked results whose subscription differs from the cached one are written
            // back, and a failed save is ignored.
            if (finalLicense != null && finalLicense.status != LicenseStatus.BLOCKED && !finalLicense.isSameSubscription(localLicense)) {
                runCatching { licensePreferences.saveLicense(finalLicense) }
            }
            finalLicense?.toAccessState(isPremiumActive = hasActivePurchase) ?: defaultAccess(networkMonitor.isOnline())
        }

    suspend fun resolveLicense(shopId: String): LicenseEntitlement {
        val cachedLicense = licensePreferences.readShopStatus(shopId)
        val isOnline = networkMonitor.isOnline()
        val remoteLicense =
            if (isOnline) runCatching { licenseRemoteDataSource.fetchShopData(shopId) }.getOrNull() else null
        val reconcileResult =
            if (isOnline) withContext(playPurchaseReconciler.ioDispatcher) {
                playPurchaseReconciler.reconcilePurchases(shopId, remote = remoteLicense)
            } else {
                null
            }
        // Reconciliation may rewrite the store, so the local license is read again afterwards,
        // with the earlier read as fallback.
        val effectiveLocal = if (reconcileResult != null) {
            licensePreferences.readShopStatus(shopId) ?: cachedLicense
        } else {
            cachedLicense
        }
        // Branch order sets priority: verified purchase, then an already synced premium license
        // unless remote is blocked. Next comes rejection, then a remote PREMIUM_EXPIRED, then a
        // fresher unexpired local premium license, then remote, then local.
        val resolvedLicense = when {
            reconcileResult is PurchaseVerified -> reconcileResult.license
            reconcileResult is AlreadySynced &&
                reconcileResult.license?.status == LicenseStatus.PREMIUM_ACTIVE &&
                remoteLicense?.status != LicenseStatus.BLOCKED -> reconcileResult.license
            reconcileResult is Rejected ->
                remoteLicense?.withResolvedTrialWindow(effectiveLocal)
                    ?: effectiveLocal?.copy(status = LicenseStatus.PREMIUM_EXPIRED, lastCheckedAt = System.currentTimeMillis())
            remoteLicense?.status == LicenseStatus.PREMIUM_EXPIRED -> remoteLicense.withResolvedTrialWindow(effectiveLocal)
            // e.g. local PREMIUM_ACTIVE with updatedAt 200 and no expiry against a remote
            // TRIAL_ACTIVE with updatedAt 100 keeps local, refreshing only lastCheckedAt.
            remoteLicense != null &&
                effectiveLocal != null &&
                effectiveLocal.status == LicenseStatus.PREMIUM_ACTIVE &&
                effectiveLocal.updatedAt > remoteLicense.updatedAt &&
                remoteLicense.status != LicenseStatus.BLOCKED &&
                (effectiveLocal.expiryDate == null || effectiveLocal.expiryDate >= System.currentTimeMillis()) ->
                effectiveLocal.copy(lastCheckedAt = System.currentTimeMillis())
            remoteLicense != null -> remoteLicense.withResolvedTrialWindow(effectiveLocal)
            effectiveLocal != null -> effectiveLocal.copy(lastCheckedAt = System.currentTimeMillis())
            else -> null
        }
        // Pending or rejected purchases force false, so the overlay returns resolvedLicense
        // unchanged.
        val hasActivePurchase = when (reconcileResult) {
            is PendingSettlement -> false
            is Rejected -> false
            else ->
                if (resolvedLicense?.status == LicenseStatus.PREMIUM_EXPIRED) {
                    false
                } else {
                    billingManager.hasActivePurchase(shopId)
                }
        }
        val mergedLicense = applyPremiumOverlay(shopId, resolvedLicense, effectiveLocal, hasActivePurchase)
        // Saves when nothing was stored before or the subscription changed; unlike observeLicense,
        // blocked licenses are saved here too and errors are not caught.
        if (mergedLicense != null && (effectiveLocal == null || !mergedLicense.isSameSubscription(effectiveLocal))) {
            licensePreferences.saveLicense(mergedLicense)
        }
        return mergedLicense?.toAccessState(isPremiumActive = hasActivePurchase) ?: defaultAccess(isOnline)
    }

    companion object {
        /** What this licence allows now (LicenseAccess.evaluateAccess); an active Play purchase allows offline grace. */
        private fun ShopLicense.toAccessState(isPremiumActive: Boolean = false): LicenseEntitlement =
            LicenseAccess.evaluateAccess(this, isPremiumActive, 0)

        /** The state before any verified licence is known; online it is still being activated. */
        private fun defaultAccess(isOnline: Boolean): LicenseEntitlement = LicenseAccess.signedOutAccess(isOnline)

        /** A licence without a trial start keeps the one recorded locally, so the trial window does not restart. */
        private fun ShopLicense.withResolvedTrialWindow(local: ShopLicense?): ShopLicense =
            if (trialStartedAt <= 0L && local != null && local.trialStartedAt > 0L) copy(trialStartedAt = local.trialStartedAt) else this

        /**
         * Features come from the license, else the local one, else plan defaults, and cloudSync
         * stays true if either side enabled it.
         */
        private fun applyPremiumOverlay(
            shopId: String,
            license: ShopLicense?,
            localLicense: ShopLicense?,
            hasActivePurchase: Boolean,
        ): ShopLicense? {
            // The overlay applies only with an active purchase, and blocked or expired licenses
            // always pass through unchanged.
            if (!hasActivePurchase || license?.status == LicenseStatus.BLOCKED || license?.status == LicenseStatus.PREMIUM_EXPIRED) {
                return license
            }

            // Without a license to upgrade, an expired local license is kept as it is.
            if (license == null && localLicense?.status == LicenseStatus.PREMIUM_EXPIRED) {
                return localLicense
            }

            val baseFeatures = license?.features ?: localLicense?.features ?: LicenseAccess.defaultFeatures()
            val features = baseFeatures.toMutableMap().apply {
                if (license?.features?.get("cloudSync") == true || localLicense?.features?.get("cloudSync") == true) {
                    put("cloudSync", true)
                }
            }

            // Promoting a trial clears the expiry so the trial end date is not carried over;
            // otherwise the license's expiry wins, then the local one.
            val resolvedExpiryDate = when {
                license?.status == LicenseStatus.TRIAL_ACTIVE ||
                    license?.status == LicenseStatus.TRIAL_EXPIRED -> null

                license?.expiryDate != null -> license.expiryDate
                else -> localLicense?.expiryDate
            }
            // With no license to upgrade, a new PREMIUM_LOCAL license is built, taking the local
            // expiry only when the local license is not a trial.
            return license?.copy(
                status = LicenseStatus.PREMIUM_ACTIVE,
                expiryDate = resolvedExpiryDate,
                features = features,
            ) ?: ShopLicense(
                shopId = shopId,
                status = LicenseStatus.PREMIUM_ACTIVE,
                plan = LicenseSource.PREMIUM_LOCAL,
                expiryDate = localLicense?.takeUnless {
                    it.status == LicenseStatus.TRIAL_ACTIVE || it.status == LicenseStatus.TRIAL_EXPIRED
                }?.expiryDate,
                features = features,
                planName = "PRO Active",
                lastCheckedAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis(),
            )
        }
    }
}
