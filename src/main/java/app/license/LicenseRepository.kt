/*
 * Stores each shop's license and verified Play purchase snapshot in the license DataStore, under
 * preference names derived from the shop id by licenseKeysFor. shopLicenseFlow maps the stored
 * values into a ShopLicense stream, readShopStatus takes its current value, and saveLicense writes
 * the same fields back. fetchLicenseSnapshot and saveSnapshot do the same for the four purchase
 * fields. Read errors are replaced by empty preferences, so readers see no license rather than an
 * exception.
 */
package app.license

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.model.ShopLicense
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class LicenseRepository(
    private val context: Context
) {

    fun shopLicenseFlow(
        shopId: String
    ): Flow<ShopLicense?> {

        return context.licenseDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { preferences ->

                val keys = licenseKeysFor(shopId)
                val planName = preferences[keys.planName]

                // A missing or blank plan name means no license, even if other fields are stored;
                // otherwise missing numbers default to 0 and missing strings to empty.
                if (planName.isNullOrBlank()) return@map null

                ShopLicense(
                    licenseStatusName = preferences[keys.status] ?: "",
                    trialStartedAt    = preferences[keys.trialStartedAt] ?: 0L,
                    expiryDate        = preferences[keys.expiryDate] ?: 0L,
                    validUntil        = preferences[keys.validUntil] ?: 0L,
                    cloudSyncExpiry   = preferences[keys.cloudSyncExpiry] ?: 0L,
                    licensePlanName   = planName,
                    planFeatureCodes  = preferences[keys.features] ?: "",
                    licensePlanId     = preferences[keys.plan] ?: "",
                    lastCheckedAt     = preferences[keys.lastCheckedAt] ?: 0L,
                    updatedAt         = preferences[keys.updatedAt] ?: 0L,
                    updatedBy         = preferences[keys.updatedBy] ?: "",
                    shopId            = shopId
                )
            }
    }

    suspend fun saveLicense(shopLicense: ShopLicense) {

        // All eleven fields are written in one edit transaction, so collectors of shopLicenseFlow
        // never see a half-saved license.
        context.licenseDataStore.edit { preferences ->

            val keys = licenseKeysFor(shopLicense.shopId)

            preferences[keys.status] = shopLicense.licenseStatusName
            preferences[keys.trialStartedAt] = shopLicense.trialStartedAt
            preferences[keys.expiryDate] = shopLicense.expiryDate
            preferences[keys.validUntil] = shopLicense.validUntil
            preferences[keys.cloudSyncExpiry] = shopLicense.cloudSyncExpiry
            preferences[keys.planName] = shopLicense.licensePlanName
            preferences[keys.features] = shopLicense.planFeatureCodes
            preferences[keys.plan] = shopLicense.licensePlanId

            preferences[keys.lastCheckedAt] = shopLicense.lastCheckedAt
            preferences[keys.updatedAt] = shopLicense.updatedAt
            preferences[keys.updatedBy] = shopLicense.updatedBy
        }
    }

    suspend fun fetchLicenseSnapshot(
        shopId: String?
    ): VerifiedPlayPurchaseRecord? {

        // Null or blank shop ids return without touching the store.
        if (shopId.isNullOrBlank()) return null

        val preferences =
            context.licenseDataStore.data
                .catch { emit(emptyPreferences()) }
                .first()

        val keys = licenseKeysFor(shopId)

        val tokenHash =
            preferences[keys.verifiedPlayTokenHash].orEmpty()

        // A snapshot counts as present only when its token hash is non-blank; its other fields
        // default to 0.
        if (tokenHash.isBlank()) return null

        return VerifiedPlayPurchaseRecord(
            tokenHash = tokenHash,
            purchaseTime =
            preferences[keys.verifiedPlayPurchaseTime] ?: 0L,
            expiryDate =
            preferences[keys.verifiedPlayExpiryDate] ?: 0L,
            remoteUpdatedAt =
            preferences[keys.verifiedPlayRemoteUpdatedAt] ?: 0L
        )
    }

    /**
     * Takes only the first emission, which is the value stored now, then stops collecting.
     */
    suspend fun readShopStatus(
        shopId: String
    ): ShopLicense? = shopLicenseFlow(shopId).first()

    suspend fun saveSnapshot(
        shopId: String,
        snapshot: VerifiedPlayPurchaseRecord
    ) {

        // Blank shop ids or token hashes are ignored, so a stored snapshot is never replaced by
        // one that fetchLicenseSnapshot would treat as absent.
        if (shopId.isBlank() || snapshot.tokenHash.isBlank()) {
            return
        }

        context.licenseDataStore.edit { preferences ->

            val keys = licenseKeysFor(shopId)

            preferences[keys.verifiedPlayTokenHash] = snapshot.tokenHash
            preferences[keys.verifiedPlayPurchaseTime] =
                snapshot.purchaseTime
            preferences[keys.verifiedPlayExpiryDate] =
                snapshot.expiryDate
            preferences[keys.verifiedPlayRemoteUpdatedAt] =
                snapshot.remoteUpdatedAt
        }
    }

    companion object {

        fun licenseKeysFor(
            rawShopId: String
        ): LicenseKeys {

            // Every character other than a letter, digit or underscore becomes an underscore, so
            // shop-7.a gives shop_7_a; ids such as shop-7 and shop.7 therefore map to the same
            // keys.
            val safe =
                rawShopId.replace(
                    Regex("[^A-Za-z0-9_]"),
                    "_"
                )

            // Arguments are positional, so their order must match the LicenseKeys constructor
            // parameters exactly.
            return LicenseKeys(
                stringPreferencesKey("license_${safe}_status"),
                longPreferencesKey("license_${safe}_trial_started_at"),
                longPreferencesKey("license_${safe}_expiry_date"),
                longPreferencesKey("license_${safe}_valid_until"),
                longPreferencesKey("license_${safe}_cloud_sync_expiry"),
                stringPreferencesKey("license_${safe}_plan"),
                stringPreferencesKey("license_${safe}_features"),
                stringPreferencesKey("license_${safe}_plan_name"),
                longPreferencesKey("license_${safe}_last_checked_at"),
                longPreferencesKey("license_${safe}_updated_at"),
                stringPreferencesKey("license_${safe}_updated_by"),
                stringPreferencesKey("license_${safe}_verified_play_token_hash"),
                longPreferencesKey("license_${safe}_verified_play_purchase_time"),
                longPreferencesKey("license_${safe}_verified_play_expiry_date"),
                longPreferencesKey("license_${safe}_verified_play_remote_updated_at")
            )
        }
    }
}
