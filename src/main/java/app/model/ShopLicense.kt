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
)
