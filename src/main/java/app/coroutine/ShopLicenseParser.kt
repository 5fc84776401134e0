/*
 * Reads a shop's license document (shops/{shopId}/license/main, or the merchants/{shopId}
 * fallback) into a ShopLicense, with the same status names and defaults as the cached license in
 * LicenseRepository.licenseFromPreferences. A document without a status holds no license: null.
 */
package app.coroutine

import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import com.google.firebase.Timestamp

fun parseShopLicense(shopId: String, data: Map<String, Any?>): ShopLicense? {
    val statusStr = data["status"] as? String ?: return null
    val status = when (statusStr) {
        "LIFETIME_ACTIVE",
        "ACTIVE_SUBSCRIPTION" -> LicenseStatus.PREMIUM_ACTIVE
        "SOFT_DELETED", "SUSPENDED" -> LicenseStatus.BLOCKED
        "FREE_LOCAL" -> LicenseStatus.PREMIUM_EXPIRED
        else -> runCatching { LicenseStatus.valueOf(statusStr) }.getOrDefault(LicenseStatus.TRIAL_ACTIVE)
    }
    val plan = runCatching { LicenseSource.valueOf(data["plan"] as? String ?: "PREMIUM_LOCAL") }
        .getOrDefault(LicenseSource.PREMIUM_LOCAL)
    val features = (data["features"] as? Map<*, *>).orEmpty()
        .mapNotNull { (k, v) -> if (k is String && k.isNotBlank() && v is Boolean) k to v else null }
        .toMap()
    return ShopLicense(
        shopId = shopId,
        status = status,
        trialStartedAt = millis(data["trialStartedAt"]) ?: 0L,
        expiryDate = (millis(data["expiryDate"]) ?: millis(data["validUntil"]))?.takeIf { it > 0 },
        cloudSyncExpiry = millis(data["cloudSyncExpiry"])?.takeIf { it > 0 },
        plan = plan,
        features = features,
        planName = data["planName"] as? String ?: "",
        lastCheckedAt = System.currentTimeMillis(),
        updatedAt = millis(data["updatedAt"]) ?: 0L,
        updatedBy = data["updatedBy"] as? String ?: "",
    )
}

/** Times are stored as epoch milliseconds, or as Firestore Timestamps where the server set them. */
private fun millis(value: Any?): Long? = when (value) {
    is Number -> value.toLong()
    is Timestamp -> value.toDate().time
    else -> null
}
