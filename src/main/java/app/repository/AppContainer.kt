/*
 * Bundles the app-wide database, session, sync scheduler, repositories, settings DAO, telemetry
 * and preferences into one constructor-injected container. It also offers an IO helper and
 * fallback settings.
 */
package app.repository

import analytics.AnalyticsLogger
import app.license.PurchaseSyncStore
import app.sync.SyncScheduler
import app.transfer.SessionManager
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.coroutine.CountryCatalog
import app.auth.purgeDemoStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class AppContainer(
    val appDatabase: AppDatabase,
    val sessionContext: SessionManager,
    val syncScheduler: SyncScheduler,
    val productRepository: ProductRepository,
    val settingsDao: SettingsDao,
    val authRepository: AuthRepository,
    val telemetry: AnalyticsLogger,
    val sessionPreferences: PurchaseSyncStore
) {
    /**
     * Purges the demo store [s] (purgeDemoStore) on the IO dispatcher under NonCancellable, so once
     * started it finishes even if the calling coroutine is cancelled, and the caller still
     * suspends until it ends.
     */
    suspend fun withIoContext(s: String) {
        withContext(Dispatchers.IO + NonCancellable) { purgeDemoStore(s) }
    }

    companion object {
        /**
         * This returns a fixed demo-store settings row with USD currency and staff billing
         * enabled; only the country code is looked up, from CountryCatalog.
         */
        fun defaultSettings(container: AppContainer): SettingsEntity {
            return SettingsEntity(
                shopId = "local_demo_store",
                shopName = "Demo Retail Store",
                ownerName = "Store Manager",
                country = CountryCatalog.defaultCountryCode(null),
                currencyCode = "USD",
                staffModeEnabled = true,
                orderMode = "staff_billing"
            )
        }
    }
}
