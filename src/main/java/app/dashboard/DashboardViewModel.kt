/*
 * Builds the dashboard's StateFlow by combining, for each auth session, local flags, settings and
 * products into a DashboardUiState. The result is shared eagerly, with a placeholder until the
 * first combined value. Construction enqueues a sync when there is no valid session, seeds demo
 * sales on the IO dispatcher, refreshes the pending sync count and starts an update check. Init
 * blocks and property initializers run in declaration order. The second init block therefore sees
 * uiState and state already built, while the first must not touch them.
 */
package app.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.compat.LicenseAccess
import app.currency.NetworkMonitor
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.remote.ShopRepository
import app.repository.AppContainer
import app.repository.AuthRepository
import app.repository.CustomerManager
import app.repository.LicenseRepository
import app.repository.ProductRepository
import app.repository.SaleSyncRepository
import app.repository.SalesRepository
import app.repository.SalesRepository2
import app.repository.SettingsManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.transfer.Active
import app.transfer.SessionManager
import app.update.HostedUpdateManager
import app.update.InAppUpdater
import app.update.InstalledVersionReader
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class DashboardViewModel(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val licenseRepository: LicenseRepository,
    private val merchantRegistryRemoteDataSource: ShopRepository,
    hostedUpdateManager: HostedUpdateManager,
    private val betaUpdateInfoProvider: InstalledVersionReader,
    private val inAppUpdateManager: InAppUpdater,
    reportsRepository: SalesRepository2,
    private val salesRepository: SalesRepository,
    private val customerLedgerRepository: CustomerManager,
    productRepository: ProductRepository,
    settingsRepository: SettingsManager,
    private val syncScheduler: SyncScheduler,
    val syncManager: SyncManager,
    private val syncQueueRepository: SaleSyncRepository,
    private val networkMonitor: NetworkMonitor,
    private val sessionContext: SessionManager,
    private val demoStoreManager: AppContainer
) : ViewModel() {
    var pendingMessage: String? = null

    init {
        // Sync right away unless a valid session is already active.
        val currentSession = sessionContext.sessionState.value
        if (currentSession !is Active) {
            syncScheduler.enqueueSyncNow()
        }
        // Launched in viewModelScope, so seeding is cancelled if the view model is cleared before
        // it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            seedOnboardingDemoSales(
                sessionContext = sessionContext,
                salesRepository = salesRepository,
                customerLedgerRepository = customerLedgerRepository
            )
        }
    }

    /**
     * These are local flags passed unchanged to DashboardUiState.from as its last argument.
     * checkForUpdates sets them to (true, true, null) on a beta install, and each new value
     * re-emits state.
     */
    private val uiState = MutableStateFlow(Triple<Boolean, Boolean, String?>(false, false, null))
    /** Connectivity as last read (at construction and by refreshSyncState), for the sync card. */
    private val online = MutableStateFlow(networkMonitor.isOnline())

    /**
     * Each auth emission drops the previous combine and starts a new one. combine emits only after
     * uiState, settings, products, sales and the licence (once the session names a shop) have
     * each produced a value, so the placeholder below stays visible until then. Eagerly starts
     * collecting at construction, without waiting for a subscriber.
     */
    val state: StateFlow<DashboardUiState> = authRepository.authState
        .flatMapLatest { session ->
            combine(
                uiState,
                settingsRepository.settings,
                productRepository.observeProducts(),
                salesRepository.observeSales(),
                // The shop's licence as LicenseRepository follows it; the device-only explore store
                // has none, only its fixed sample-data entitlement (LicenseStatus.DEMO).
                authRepository.observeShopId().flatMapLatest { shopId ->
                    if (!shopId.startsWith("local_demo_")) licenseRepository.observeLicense(shopId)
                    else flowOf(LicenseAccess.evaluateAccess(ShopLicense(shopId, LicenseStatus.DEMO, expiryDate = null, plan = LicenseSource.DEMO, features = LicenseAccess.defaultFeatures(), planName = "", lastCheckedAt = 0L), false, 0))
                }
            ) { flags, settings, products, sales, license ->
                val state = DashboardUiState.from(session, settings, products, flags, sales).withLicense(license)
                // Items sold today: the quantities on today's completed sales, as the reports count them.
                val now = System.currentTimeMillis()
                state.copy(todayItemsSold = reportsRepository.saleDao.loadSalesTotals(state.shopId, app.util.CompareUtil.startOfDay(now), now))
            }
        }
        .combine(combine(syncQueueRepository.observePendingUploads(), online, ::Pair)) { state, (pending, isOnline) ->
            state.withSyncStatus(pending, isOnline)
        }
        .flowOn(Dispatchers.Default)
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            DashboardUiState(
                context.getString(R.string.app_name),
                context.getString(R.string.dashboard_checking_shop_session)
            )
        )

    /**
     * This block must stay below uiState. checkForUpdates writes to uiState, which would still be
     * uninitialised if this ran before the property initializer.
     */
    init {
        viewModelScope.launch {
            syncQueueRepository.refreshPendingCount()
        }
        checkForUpdates()
    }

    /** Reads connectivity again, so the sync card and the sheet show the current state. */
    fun refreshSyncState() {
        online.value = networkMonitor.isOnline()
    }

    fun checkForUpdates() {
        // The update check always starts. The beta flags are only ever set, never cleared, so a
        // non-beta result leaves earlier flags in place.
        inAppUpdateManager.startUpdateCheck()
        if (betaUpdateInfoProvider.getInstalledVersion().isBeta) {
            uiState.value = Triple(true, true, null)
        }
    }

    fun loadShopData(onLoaded: () -> Unit) {
        // The token is read before launching, so the check uses the session active at call time,
        // even if the session changes while it runs.
        val token = sessionContext.getActiveSession()?.shopId
        viewModelScope.launch {
            currentSessionState(
                licenseRepository = licenseRepository,
                merchantRegistryRemoteDataSource = merchantRegistryRemoteDataSource,
                customerLedgerRepository = customerLedgerRepository,
                syncManager = syncManager,
                syncScheduler = syncScheduler,
                storedToken = token,
                networkMonitor = networkMonitor
            )
            // This runs only after currentSessionState returns. If that call throws or the scope
            // is cancelled, onLoaded is never invoked.
            onLoaded()
        }
    }
}
