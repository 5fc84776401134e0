/*
 * Holds the typed DataStore preference keys for one shop's license record, so that code reading
 * and code writing that shop's license use the same keys.
 */
package app.license

import androidx.datastore.preferences.core.Preferences

/**
 * Dates use Long keys. Status and plan hold enum names, and features holds one joined text value.
 */
data class LicenseKeys(
    val status: Preferences.Key<String>,
    val trialStartedAt: Preferences.Key<Long>,
    val expiryDate: Preferences.Key<Long>,
    val validUntil: Preferences.Key<Long>,
    val cloudSyncExpiry: Preferences.Key<Long>,
    val plan: Preferences.Key<String>,
    val features: Preferences.Key<String>,
    val planName: Preferences.Key<String>,
    val lastCheckedAt: Preferences.Key<Long>,
    val updatedAt: Preferences.Key<Long>,
    val updatedBy: Preferences.Key<String>,
    val verifiedPlayTokenHash: Preferences.Key<String>,
    val verifiedPlayPurchaseTime: Preferences.Key<Long>,
    val verifiedPlayExpiryDate: Preferences.Key<Long>,
    val verifiedPlayRemoteUpdatedAt: Preferences.Key<Long>
)
