/*
 * Holds one shop's license snapshot: its status, plan, feature flags, expiry times, and when it
 * was last checked and updated.
 */
package app.model

data class ShopLicense(
    val shopId: String,
    val status: LicenseStatus,
    val trialStartedAt: Long = 0L,
    val expiryDate: Long?,
    val cloudSyncExpiry: Long? = null,
    val plan: LicenseSource,
    val features: Map<String, Boolean>,
    val planName: String,
    val lastCheckedAt: Long,
    val updatedAt: Long = 0L,
    val updatedBy: String = ""
) {
    /** Same subscription as [other]: status, plan, name, expiry times and features; check times aside. */
    fun isSameSubscription(other: ShopLicense?): Boolean =
        other != null && status == other.status && plan == other.plan && planName == other.planName &&
            expiryDate == other.expiryDate && cloudSyncExpiry == other.cloudSyncExpiry && features == other.features
}
