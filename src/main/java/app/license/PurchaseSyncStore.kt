/*
 * Wraps the session DataStore and two SharedPreferences files as suspend getters and setters for
 * sync state, per-license counters, update config and a device prefix. Every read takes one
 * snapshot with first() after a catch that swaps read errors for empty preferences, so missing or
 * unreadable values fall back to each getter's default. Separate getters take separate snapshots,
 * so they are not one consistent view. Keys that end in a license or seed key keep values apart
 * for each one. getDeviceId reads the device prefix and then writes it, so later calls and
 * getSyncAccountId see the same value.
 */
package app.license

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import app.printer.defaultProductLabelTsplGapMode
import app.model.ShopInfo
import app.update.CachedUpdateConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.Locale
import java.util.UUID

class PurchaseSyncStore(
    val context: Context
) {
    /**
     * The stored session. On a read error the catch emits empty preferences once. Collectors then
     * get null, the value for no session, and the flow ends instead of throwing.
     */
    val syncFlow: Flow<ShopInfo?> = context.getSessionDataStore().data
        .catch { emit(emptyPreferences()) }
        .map { it.toShopInfo() }

    suspend fun getPurchaseWatermark(licenseKey: String): Long {
        // Zero when nothing has been stored for this license key.
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[longPreferencesKey("purchase_sync_watermark_$licenseKey")] ?: 0L
    }

    suspend fun setPurchaseWatermark(licenseKey: String, value: Long) {
        context.getSessionDataStore().edit {
            it[longPreferencesKey("purchase_sync_watermark_$licenseKey")] = value
        }
    }

    /**
     * Wipes every key in the session store, not only drafts, so watermarks, counters and the
     * device prefix are all lost. The draft SharedPreferences file is then cleared with apply,
     * which writes asynchronously.
     */
    suspend fun clearProductDrafts() {
        context.getSessionDataStore().edit { session ->
            session.clear()
        }
        context.getSharedPreferences("product_draft_prefs", Context.MODE_PRIVATE).edit().clear().apply()
    }

    suspend fun getSyncState(): CachedUpdateConfig? {
        val prefs = context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()
        // With no stored minimum version there is no cached config at all. The other fields are
        // read only once it exists.
        val min = prefs[PreferenceKeys.forcedUpdateMinVersion] ?: return null
        val latest = prefs[PreferenceKeys.forcedUpdateLatestVersion] ?: 0L
        // firstReadAtEpochMs falls back to the current time but is not saved here, so each call
        // without a stored value reports a new time.
        return CachedUpdateConfig(
            minRequiredVersionCode = min,
            latestVersionCode = latest,
            emergencyMessage = prefs[PreferenceKeys.forcedUpdateEmergencyMessage],
            minRequiredEnforceAt = prefs[PreferenceKeys.forcedUpdateEnforceAt],
            firstReadAt = prefs[PreferenceKeys.forcedUpdateFirstReadAt] ?: System.currentTimeMillis()
        )
    }

    /** Stores the update config that getSyncState reads back. */
    suspend fun saveSyncState(config: CachedUpdateConfig) {
        context.getSessionDataStore().edit {
            it[PreferenceKeys.forcedUpdateMinVersion] = config.minRequiredVersionCode
            it[PreferenceKeys.forcedUpdateLatestVersion] = config.latestVersionCode
            config.emergencyMessage?.let { message -> it[PreferenceKeys.forcedUpdateEmergencyMessage] = message }
                ?: it.remove(PreferenceKeys.forcedUpdateEmergencyMessage)
            config.minRequiredEnforceAt?.let { at -> it[PreferenceKeys.forcedUpdateEnforceAt] = at }
                ?: it.remove(PreferenceKeys.forcedUpdateEnforceAt)
            it[PreferenceKeys.forcedUpdateFirstReadAt] = config.firstReadAt
        }
    }

    suspend fun getSyncAccountId(): String {
        // Returns an empty string, not null, when the device prefix is unset.
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.devicePrefix].orEmpty()
    }

    suspend fun getPendingSyncFlag() =
        context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.exploreModeStartTime]

    suspend fun isSyncPaused(): Boolean {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.hasExperiencedDemo] ?: false
    }

    suspend fun isSyncRequired(): Boolean {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.hasPendingProOrders] ?: false
    }

    suspend fun getSyncVersion(): Long {
        // -1 when no value was ever stored.
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.lastSplashDay] ?: -1L
    }

    suspend fun getLastSyncTimestamp(licenseKey: String): Long? {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[longPreferencesKey("last_sync_timestamp_$licenseKey")]
    }

    suspend fun getSyncCursor() =
        context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[PreferenceKeys.updatePromptLastDismissedDate]

    suspend fun getPurchaseCounter(licenseKey: String): Long? {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[longPreferencesKey("purchase_counter_v1_$licenseKey")]
    }

    suspend fun getReceiptCounter(licenseKey: String): Long? {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[longPreferencesKey("receipt_counter_v2_$licenseKey")]
    }

    suspend fun getDeviceId(): String? {
        // A stored non-blank prefix wins, so the ID is worked out once and then reused.
        getSyncAccountId().takeIf { it.isNotBlank() }?.let { return it }

        val fingerprint = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
            ?.trim()
            ?.uppercase(Locale.US)
            ?.filter { it.isLetterOrDigit() }
        // ANDROID_ID value shared by many devices, so it is not usable as an identifier
        val excludedDefault = "9774D56D682E549C"
        // Example: an ID of a1-b2c3 is filtered to A1B2C3 and yields 2C3. A null, blank or
        // excluded value, or one under three characters, instead takes three random uppercase hex
        // characters from a UUID.
        val resolved = if (fingerprint.isNullOrBlank() || fingerprint == excludedDefault || fingerprint.length < 3) {
            UUID.randomUUID()
                .toString()
                .replace("-", "")
                .take(3)
                .uppercase(Locale.US)
        } else {
            fingerprint.takeLast(3)
        }
        // Saving the prefix here is what makes later calls return the same value.
        context.getSessionDataStore().edit {
            it[PreferenceKeys.devicePrefix] = resolved
        }
        return resolved
    }

    suspend fun isHiddenProductRepaired(licenseKey: String): Boolean {
        // Comparing with true turns an absent key into false.
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[booleanPreferencesKey("hidden_product_repair_v1_$licenseKey")] == true
    }

    /**
     * Not suspending. It reads one global flag in app_prefs, and the license key only feeds the
     * default used when that flag was never written.
     */
    fun isTsplGapMode(licenseKey: String): Boolean {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        return prefs.contains("product_label_tspl_gap_mode").let { has ->
            if (has) prefs.getBoolean("product_label_tspl_gap_mode", false) else null
        } ?: defaultProductLabelTsplGapMode(licenseKey)
    }

    suspend fun isSeedProductSynced(seedKey: String): Boolean {
        return context.getSessionDataStore().data.catch { emit(emptyPreferences()) }.first()[booleanPreferencesKey("seed_product_sync_v1_$seedKey")] == true
    }

    suspend fun resetSeedProductSync(seedKey: String) {
        // Writes false instead of removing the key, and isSeedProductSynced treats both the same.
        context.getSessionDataStore().edit {
            it[booleanPreferencesKey("seed_product_sync_v1_$seedKey")] = false
        }
    }

    suspend fun saveLastSyncTimestamp(licenseKey: String, timestamp: Long) {
        context.getSessionDataStore().edit {
            it[longPreferencesKey("last_sync_timestamp_$licenseKey")] = timestamp
        }
    }

    suspend fun saveReceiptCounter(licenseKey: String, value: Long) {
        context.getSessionDataStore().edit {
            it[longPreferencesKey("receipt_counter_v2_$licenseKey")] = value
        }
    }

    suspend fun saveProduct(product: ShopInfo) {
        context.getSessionDataStore().edit {
            // Replaces any earlier session.
            it[PreferenceKeys.isLoggedIn] = true
            it[PreferenceKeys.userId] = product.userId
            it[PreferenceKeys.email] = product.email
            it[PreferenceKeys.shopId] = product.shopId
            it[PreferenceKeys.shopCode] = product.shopCode
        }
    }

    suspend fun setSyncRequired(value: Boolean) {
        context.getSessionDataStore().edit {
            it[PreferenceKeys.hasPendingProOrders] = value
        }
    }

    suspend fun setSyncPaused(value: Boolean) {
        context.getSessionDataStore().edit {
            it[PreferenceKeys.hasExperiencedDemo] = value
        }
    }

    /** The session saved by saveProduct, or null when no one is signed in. */
    private fun Preferences.toShopInfo(): ShopInfo? {
        if (this[PreferenceKeys.isLoggedIn] != true) return null
        val shopId = this[PreferenceKeys.shopId] ?: return null
        return ShopInfo(
            userId = this[PreferenceKeys.userId].orEmpty(),
            email = this[PreferenceKeys.email].orEmpty(),
            shopId = shopId,
            shopCode = this[PreferenceKeys.shopCode].orEmpty(),
        )
    }
}
