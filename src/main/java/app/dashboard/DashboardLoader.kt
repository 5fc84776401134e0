/*
 * Turns a stream of the current shop into a stream of complete dashboard states. Each shop
 * emission builds three grouped flows: settings, license and notifications; today's stock and
 * sales figures; and sync health. It then combines them and passes each triple to buildUiState.
 * Because everything sits inside flatMapLatest, a new shop value cancels all inner subscriptions
 * from the previous shop and starts new ones.
 */
package app.dashboard

import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import app.collections.CompareUtil
import app.model.ShopInfo
import app.repository.SettingsRepository
import app.repository.SyncQueueRepository
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
fun DashboardViewModel.loadDashboard(
    shopFlow: Flow<ShopInfo?>,
    settingsRepository: SettingsRepository,
    syncQueueRepository: SyncQueueRepository
): Flow<DashboardUiState> {
    return shopFlow.flatMapLatest { shop ->
        if (shop == null) {
            // When there is no shop, a single state is emitted with only the title and status text
            // set, and no repository is observed.
            return@flatMapLatest flowOf(
                DashboardUiState(
                    title = appContext.getString(R.string.app_name),
                    syncStatus = appContext.getString(R.string.dashboard_offline_access_disabled)
                )
            )
        }
        val shopId = shop.id
        // Remote settings sync runs only for shops that are not local-only. It is launched in
        // viewModelScope, so flatMapLatest does not cancel it when a newer shop arrives, and each
        // emission of a non-local shop starts another sync.
        if (!shop.isLocalOnly()) {
            viewModelScope.launch(Dispatchers.IO) {
                settingsRepository.syncFromRemote()
            }
        }

        // The day window is computed once per shop emission and moves only when shopFlow emits
        // again. If startOfDay returns midnight, the window runs from 00:00:00.000 to
        // 23:59:59.999, which is 86,400,000 ms minus one.
        val todayStart = CompareUtil.startOfDay(System.currentTimeMillis())
        // Last millisecond of the current day
        val nextDayStart = todayStart + 86399999L

        // Local-only shops get a single fixed entitlement from CompareUtil.localEntitlement. Other
        // shops observe live license changes.
        val licenseStateFlow = if (shop.isLocalOnly()) {
            flowOf(CompareUtil.localEntitlement(shopId))
        } else {
            licenseRepository.observeLicense(shopId)
        }

        // combine stays silent until all five sources have emitted once. After that it re-emits
        // with the newest value of each source whenever any one of them changes.
        val shopBaseStateFlow = combine(
            settingsRepository.observeSettings(),
            syncQueueRepository.observePendingUploads(),
            licenseStateFlow,
            salesRepository.observeOrderUpdates(),
            notificationsFlow
        ) { settings, pendingUploads, licenseState, orderUpdate, notifications ->
            DashboardBaseState(settings, pendingUploads, licenseState, orderUpdate, notifications)
        }

        val inventorySummaryFlow = inventoryRepository.observeInventorySummary()

        // Each sales counter re-reads the shop id from the operational settings and restarts its
        // query on every settings emission. These counters can therefore follow a different id
        // than shop.id above.
        val suspendedCountFlow = salesRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                salesRepository.observeSuspendedSaleCount(activeShopId)
            }

        val orderTodayStateFlow = salesRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                salesRepository.observeTodaySummary(activeShopId, todayStart, nextDayStart)
            }

        val activeOrdersCountFlow = salesRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                salesRepository.observeOpenOrderCount(activeShopId)
            }

        val ordersTodayCountFlow = salesRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                salesRepository.observeTodayValidSalesCount(activeShopId, todayStart, nextDayStart)
            }

        val todayStateFlow = combine(
            inventorySummaryFlow,
            suspendedCountFlow,
            orderTodayStateFlow,
            activeOrdersCountFlow,
            ordersTodayCountFlow
        ) { inventorySummary, suspendedCount, todaySummary, activeOrdersCount, ordersTodayCount ->
            DashboardTodayState(inventorySummary, suspendedCount, todaySummary, activeOrdersCount, ordersTodayCount)
        }

        // This requires the scheduler's WorkManager to be a WorkManagerImpl, or the cast throws
        // ClassCastException when the shop is emitted.
        val workManager = syncScheduler.workManager as WorkManagerImpl
        val workSpecDao = workManager.workDatabase.workSpecDao()
        val workDispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher
        // flowOn moves the DAO query, the toWorkInfo conversion and the distinct check onto
        // WorkManager's task dispatcher. The final any-check runs in the collector's context. The
        // flag is true only while at least one item is in the RUNNING state.
        val syncWorkRunningFlow = workSpecDao.z()
            .map { pojos -> pojos.map { it.toWorkInfo() } }
            .distinctUntilChanged()
            .flowOn(workDispatcher)
            .map { workInfos -> workInfos.any { it.state == WorkInfo.State.RUNNING } }
        // Syncing is reported if either source says so. For example, no running work while
        // syncManager reports true still gives true.
        val isSyncingFlow = combine(syncWorkRunningFlow, syncManager.isSyncing) { workRunning, syncing ->
            workRunning || syncing
        }

        // Consecutive equal connectivity values are dropped, so a repeated report does not produce
        // a new dashboard state.
        val isOnlineFlow = callbackFlow { networkMonitor.trackConnectivity(this) }.distinctUntilChanged()

        // The pending, failed and lost counts follow the operational shop id in the same way as
        // the sales counters.
        val pendingSyncCountFlow = syncStatusRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                syncStatusRepository.observePendingCount(activeShopId)
            }

        val failedSyncCountFlow = syncStatusRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                syncStatusRepository.observeFailedCount(activeShopId)
            }

        val lostSyncCountFlow = syncStatusRepository.operationalDataStore.settingsFlow()
            .map { it.shopId }
            .flatMapLatest { activeShopId ->
                syncStatusRepository.observeLostCount(activeShopId)
            }

        val syncStateFlow = combine(
            isSyncingFlow,
            isOnlineFlow,
            pendingSyncCountFlow,
            failedSyncCountFlow,
            lostSyncCountFlow
        ) { isSyncing, isOnline, pendingSyncCount, failedSyncCount, lostSyncCount ->
            DashboardSyncState(isSyncing, isOnline, pendingSyncCount, failedSyncCount, lostSyncCount)
        }

        // todayStart is passed through so the builder uses the same day boundary as the today
        // queries.
        combine(shopBaseStateFlow, todayStateFlow, syncStateFlow) { baseState, todayState, syncState ->
            buildUiState(shop, baseState, todayState, syncState, todayStart)
        }
    }
}
