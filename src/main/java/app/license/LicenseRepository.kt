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
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.model.LicenseSource
import app.model.LicenseStatus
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
            .map { preferences -> licenseFromPreferences(preferences, shopId) }
    }

    suspend fun saveLicense(shopLicense: ShopLicense) {

        // All ten fields are written in one edit transaction, so collectors of shopLicenseFlow
        // never see a half-saved license.
        context.licenseDataStore.edit { preferences ->

            val keys = licenseKeysFor(shopLicense.shopId)

            preferences[keys.status] = shopLicense.status.name
            preferences[keys.trialStartedAt] = shopLicense.trialStartedAt
            // A missing expiry is stored as 0, which licenseFromPreferences reads back as null.
            preferences[keys.expiryDate] = shopLicense.expiryDate ?: 0L
            preferences[keys.cloudSyncExpiry] = shopLicense.cloudSyncExpiry ?: 0L
            preferences[keys.planName] = shopLicense.planName
            preferences[keys.features] = shopLicense.features.entries.joinToString(";") { "${it.key}:${it.value}" }
            preferences[keys.plan] = shopLicense.plan.name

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
        /**
         * Turns one shop's stored license preferences into a ShopLicense, or null when none is
         * stored.
         */
        fun licenseFromPreferences(prefs: Preferences, shopId: String): ShopLicense? {
            // Every preference read below uses the key set that licenseKeysFor returns for
            // this shop.
            val ns = licenseKeysFor(shopId)
            val statusStr = prefs[ns.status] ?: run {

                null
            }
            // A missing status key means no license is stored, so null is returned rather than
            // a default license.
            if (statusStr == null) return null
            // Some stored names map onto app statuses, and any other string is tried as a
            // LicenseStatus name; an unknown one such as "FOO" falls back to TRIAL_ACTIVE.
            val status = when (statusStr) {
                "LIFETIME_ACTIVE",
                "ACTIVE_SUBSCRIPTION" -> LicenseStatus.PREMIUM_ACTIVE
                "SOFT_DELETED", "SUSPENDED" -> LicenseStatus.BLOCKED
                "FREE_LOCAL"          -> LicenseStatus.PREMIUM_EXPIRED
                else -> runCatching { LicenseStatus.valueOf(statusStr) }
                    .getOrDefault(LicenseStatus.TRIAL_ACTIVE)
            }
            // A missing plan name and an unknown plan name both yield PREMIUM_LOCAL.
            val source = runCatching {
                LicenseSource.valueOf(prefs[ns.plan] ?: "PREMIUM_LOCAL")
            }.getOrDefault(LicenseSource.PREMIUM_LOCAL)
            val trial = prefs[ns.trialStartedAt] ?: 0L
            // expiryDate wins over validUntil when both exist, and a value of 0 or less
            // becomes null further down.
            val expiry = prefs[ns.expiryDate] ?: prefs[ns.validUntil]
            val cloudSyncExpiryMs = prefs[ns.cloudSyncExpiry]
            // Features are stored as key:bool pairs joined by semicolons.
            // "a:true;b:maybe;:false" yields {a=true}, because entries with a blank key or
            // a value other than exactly true or false are dropped. An empty string yields
            // an empty map, and for a repeated key the last entry wins.
            val features = (prefs[ns.features] ?: "")
                .split(";")
                .mapNotNull {
                    val parts = it.split(":", limit = 2)
                    val key = parts.getOrNull(0)?.takeIf { k -> k.isNotBlank() }
                    val valStr = parts.getOrNull(1)
                    val bool = valStr?.toBooleanStrictOrNull()
                    if (key != null && bool != null) key to bool else null
                }.toMap()
            val planName = prefs[ns.planName] ?: ""
            val checked  = prefs[ns.lastCheckedAt] ?: 0L
            val updated  = prefs[ns.updatedAt] ?: 0L
            val updatedBy= prefs[ns.updatedBy] ?: ""
            return ShopLicense(
                shopId=shopId, status=status, trialStartedAt=trial,
                expiryDate=expiry?.takeIf { it > 0 }, plan=source, features=features,
                planName=planName, lastCheckedAt=checked, updatedAt=updated,
                updatedBy=updatedBy,
                cloudSyncExpiry = cloudSyncExpiryMs?.takeIf { it > 0 }
            )
        }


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
