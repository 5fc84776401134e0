/*
 * Combines a ShopLicense with the access decision and trial or grace details. The getters below
 * derive paid access and cloud sync from these fields.
 */
package app.model

data class LicenseEntitlement(
    val license: ShopLicense,
    val accessAllowed: Boolean,
    val trialDaysRemaining: Int?,
    val summary: String,
    val requiresPurchase: Boolean,
    val isPaid: Boolean = when (license.status) {
        /**
         * A premium license counts as paid if it has no expiry or the expiry has not passed. The
         * clock is read once at construction, and copy() keeps the stored value instead of
         * recomputing it.
         */
        LicenseStatus.PREMIUM_ACTIVE -> license.expiryDate == null || license.expiryDate >= System.currentTimeMillis()
        /**
         * A custom license counts as paid exactly when access is allowed.
         */
        LicenseStatus.CUSTOM_ACTIVE -> accessAllowed
        else -> false
    },
    val isGracePeriod: Boolean = false,
    val graceDaysRemaining: Int? = null
) {
    /** True if the shop is paid or in an active trial. */
    val hasPaidAccess: Boolean get() = isPaid || isTrialActive

    /** True only if access is allowed, the shop is paid or in trial, and Cloud Sync is enabled/not expired. */
    val isCloudSyncEnabled: Boolean get() {
        // Both gates run before any feature flag, so a flag cannot enable sync for a blocked or
        // unpaid shop.
        if (!accessAllowed) return false
        if (!isPaid && !isTrialActive) return false
        
        // An explicit cloudSync feature flag wins over the expiry date, so false disables sync
        // even when the expiry is in the future.
        val prop = license.features["cloudSync"]
        if (prop != null) {
            return prop
        }
        
        // When there is no cloud sync expiry, sync stays on.
        val cloudSyncExp = license.cloudSyncExpiry ?: return true
        return System.currentTimeMillis() <= cloudSyncExp
    }

    // A null trialDaysRemaining counts as an active trial, but 0 ends it.
    val isTrialActive: Boolean get() = license.status == LicenseStatus.TRIAL_ACTIVE && (trialDaysRemaining == null || trialDaysRemaining > 0)
}
