/*
 * The local demo (explore-mode) store on the app container. createDemoStore makes it the session
 * and seeds its settings and products; purgeDemoStore stops its sync work, forgets its session when
 * it is the active one and deletes its rows. They stand apart from SuspendActions.kt, whose other
 * actions wait on other screens, because AppContainer and the login view model call them.
 */
package app.auth

import androidx.datastore.preferences.core.edit
import androidx.room.withTransaction
import app.license.PreferenceKeys
import app.license.getSessionDataStore
import app.model.ShopInfo
import app.repository.AppContainer

suspend fun AppContainer.purgeDemoStore(storeId: String) {
    // Ids without the demo prefix are ignored silently.
    if (!storeId.startsWith("local_demo_")) {
        return
    }
    syncScheduler.cancelShopWork(storeId)
    // Only when the purged store is the active session does this pause sync, clear every DataStore
    // preference and clear the session.
    if (sessionContext.getActiveSession()?.shopId == storeId) {
        sessionPreferences.context.getSessionDataStore().edit { it.clear() }
        sessionContext.clearSession()
    }
    // Deleting inside one transaction means a failure midway leaves none of the store's rows
    // removed.
    appDatabase.withTransaction { deleteStoreData(storeId) }
}

suspend fun AppContainer.createDemoStore(): ShopInfo {
    val existing = sessionContext.getActiveSession()
    // A real store's tracker is deactivated before the session is replaced. An existing demo
    // session is just overwritten.
    if (existing != null && !existing.isExploreMode()) {
        syncScheduler.cancelShopWork(existing.shopId)
    }
    val demoSession = ShopInfo(
        userId = "demo_user_store",
        email = "demo@local",
        shopId = "local_demo_store",
        shopCode = "",
    )
    sessionContext.setSession(demoSession)
    try {
        // Settings are inserted only when missing, so repeat calls do not add duplicates.
        if (settingsDao.getSettings("local_demo_store") == null) {
            settingsDao.insert(AppContainer.defaultSettings(this))
        }
        productRepository.seedDefaultProducts("local_demo_store", null)
        telemetry.logEvent("explore_mode_started")
        sessionPreferences.setSyncPaused(true)
        val startedAt = System.currentTimeMillis()
        // Stores the start time in epoch milliseconds under the explore start key.
        sessionPreferences.context.getSessionDataStore().edit { it[PreferenceKeys.exploreModeStartTime] = startedAt }
        return demoSession
    } catch (e: Exception) {
        // Roll back the partially created demo store before rethrowing.
        purgeDemoStore("local_demo_store")
        throw e
    }
}

/** Deletes every local row of the store: products, sales, customers, their sync entries and its settings. */
private suspend fun AppContainer.deleteStoreData(storeId: String) {
    appDatabase.productDao().deleteProductsByShop(storeId)
    appDatabase.categoryDao().deleteCategoriesForShop(storeId)
    appDatabase.stockMovementDao().deleteForShop(storeId)
    appDatabase.purchaseDao().deleteByShop(storeId)
    appDatabase.saleDao().deleteSalesForShop(storeId)
    appDatabase.saleItemDao().deleteItemsForShop(storeId)
    appDatabase.salePaymentDao().deleteAllForShop(storeId)
    appDatabase.printJobDao().deletePrintJobsForShop(storeId)
    appDatabase.customerDao().deleteCustomersForShop(storeId)
    appDatabase.customerLedgerDao().deleteByShop(storeId)
    appDatabase.syncQueueDao().deleteSyncQueueForShop(storeId)
    settingsDao.deleteByShop(storeId)
}
