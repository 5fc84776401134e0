/*
 * The sync queue screen's state: the session shop's pending queue rows by kind (customers, sales,
 * products, stock), whether the device is online, whether the licence is paid (only paid shops
 * sync to the cloud) and the trial notice. forceSyncNow asks the scheduler for an immediate sync
 * and reloads.
 */
package app.sync.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.LicenseStatus
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SaleSyncRepository
import app.repository.SettingsManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * One snapshot for the screen. The four lists stay null until load finds a session shop, so null
 * means nothing was loaded, while an empty list means a shop with no rows of that kind.
 */
data class SyncQueueUiState(
    val pendingCount: Int = 0,
    val pendingCustomers: Int = 0,
    val pendingSales: Int = 0,
    val pendingProducts: Int = 0,
    val pendingStock: Int = 0,
    val customersList: List<SyncQueueEntity>? = null,
    val salesList: List<SyncQueueEntity>? = null,
    val productsList: List<SyncQueueEntity>? = null,
    val stockList: List<SyncQueueEntity>? = null,
    val isOffline: Boolean = false,
    val isPremium: Boolean = false,
    val isSyncing: Boolean = false,
    val isTrialExpired: Boolean = false,
    val trialStatusMessage: String? = null,
)

class SyncQueueViewModel(
    private val syncQueueRepository: SaleSyncRepository,
    private val syncScheduler: SyncScheduler,
    private val syncManager: SyncManager,
    private val authRepository: AuthRepository,
    private val licenseRepository: LicenseRepository,
    private val settingsRepository: SettingsManager,
) : ViewModel() {

    /**
     * Written only by load and forceSyncNow; the screen observes it through uiState.
     */
    private val _uiState = MutableStateFlow(SyncQueueUiState())
    val uiState: StateFlow<SyncQueueUiState> = _uiState.asStateFlow()

    init {
        // Until this first load ends, the screen shows the defaults: zero counts, online and not
        // premium.
        viewModelScope.launch { load() }
    }

    /** Pending rows of the session shop, grouped by the entity type the sync queue writes. */
    suspend fun load() {
        // With no shop session the state is rebuilt rather than copied, so counts, lists, premium
        // and syncing flags all fall back to their defaults and only the network flag is read.
        val shop = authRepository.licensePreferences.first() ?: run {
            _uiState.value = SyncQueueUiState(isOffline = !authRepository.networkMonitor.isOnline())
            return
        }
        val pending = syncQueueRepository.getPendingItems(shop.shopId)
        // A failing licence lookup counts as no licence: not premium, not expired and no trial
        // message.
        val entitlement = runCatching { licenseRepository.getLicense(shop.shopId) }.getOrNull()
        // Type names match in any case. The four groups share no type, so a row lands in at most
        // one; a row of another type counts only in pendingCount, which can then exceed the sum of
        // the four.
        val customers = pending.filter { it.entityType.equals("CUSTOMER", true) || it.entityType.equals("LEDGER", true) || it.entityType.equals("CUSTOMER_LEDGER", true) }
        val sales = pending.filter { it.entityType.equals("SALE", true) }
        val products = pending.filter { it.entityType.equals("PRODUCT", true) || it.entityType.equals("CATEGORY", true) }
        val stock = pending.filter { it.entityType.startsWith("STOCK", true) || it.entityType.equals("PURCHASE", true) }
        val trialExpired = entitlement?.license?.status == LicenseStatus.TRIAL_EXPIRED
        // copy keeps isSyncing as it was, so a reload made by forceSyncNow leaves that flag for
        // forceSyncNow to clear.
        _uiState.value = _uiState.value.copy(
            pendingCount = pending.size,
            pendingCustomers = customers.size,
            pendingSales = sales.size,
            pendingProducts = products.size,
            pendingStock = stock.size,
            customersList = customers,
            salesList = sales,
            productsList = products,
            stockList = stock,
            isOffline = !authRepository.networkMonitor.isOnline(),
            isPremium = entitlement?.isPaid == true,
            isTrialExpired = trialExpired,
            trialStatusMessage = when {
                // The branches run in order: a paid licence gets no message even with an expired
                // status, and an unpaid one with trialDaysRemaining 3 gets "Trial: 3 days left";
                // with no day count the licence summary is shown.
                entitlement == null || entitlement.isPaid -> null
                trialExpired -> "Your trial has ended. Records stay on this device."
                entitlement.trialDaysRemaining != null -> "Trial: ${entitlement.trialDaysRemaining} days left"
                else -> entitlement.summary
            },
        )
    }

    /** An immediate sync of the queue (paid shops only; the button is disabled otherwise). */
    fun forceSyncNow() {
        // Reads the last loaded state, so a call before the first load ends does nothing.
        if (!_uiState.value.isPremium) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSyncing = true)
            syncScheduler.enqueueSyncNow()
            load()
            _uiState.value = _uiState.value.copy(isSyncing = false)
        }
    }
}
