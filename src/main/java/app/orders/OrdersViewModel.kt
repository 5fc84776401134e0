/*
 * Holds the orders screen state as StateFlows built from the sales, session and license sources,
 * and starts the order actions. A shared set of in-progress sale ids makes a second advance or
 * reject on the same sale do nothing. The launched tasks receive the view model and the sale id to
 * carry out the work. When the view model is created it purges stale sales once and starts a loop
 * that repeats the purge every minute for the life of viewModelScope. Result message ids for the
 * UI travel on a buffered event flow with no replay.
 */
package app.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dashboard.PrinterSetupCollector
import app.checkout.FlowAdapter
import app.license.PreferenceKeys
import app.license.PurchaseSyncStore
import app.license.getSessionDataStore
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SalesRepository
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.pos.R
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OrdersViewModel(
    val salesRepository: SalesRepository,
    sessionPreferences: PurchaseSyncStore,
    val licenseRepository: LicenseRepository,
    authRepository: AuthRepository,
) : ViewModel() {

    // ── One-shot UI events ────────────────────────────────────────────────────
    internal val _updateEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    /**
     * There is no replay, so an event sent while nothing collects is lost. A newly started
     * collector never sees old toasts.
     */
    val updateEvents = _updateEvents.asSharedFlow()

    // ── Processing state ──────────────────────────────────────────────────────
    internal val _processingIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * This read-only set is combined into the panel stream, so any change to it re-renders the
     * panel.
     */
    val processingIds = _processingIds.asStateFlow()

    /**
     * The init block runs before the flow properties below are initialised. The purge it launches
     * may start at once, so it must touch only constructor properties.
     */
    init {
        startPeriodicCheck()

        viewModelScope.launch {
            LicensePollingJob(this@OrdersViewModel).pollLicense(this)
        }
    }

    // ── Pending orders ────────────────────────────────────────────────────────
    // The shop's open orders of the last twelve hours (the purge window) and any already paid.
    @OptIn(ExperimentalCoroutinesApi::class)
    val pendingOrders = FlowAdapter(authRepository.licensePreferences.flatMapLatest { shop -> if (shop == null) flowOf(emptyList()) else salesRepository.saleDao.observeSalesUpdatedSince(System.currentTimeMillis() - 12 * 60 * 60 * 1000L, shop.shopId) }, this, 5)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── Session flag from DataStore ───────────────────────────────────────────
    val sessionFlag = sessionPreferences.context.getSessionDataStore().data.map { it[PreferenceKeys.hasPendingProOrders] ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The value starts as true, so the screen treats the license as valid until the first status
     * arrives.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val licenseValid = authRepository.licensePreferences.flatMapLatest { shop ->
        if (shop == null) flowOf(false) else licenseRepository.observeLicense(shop.shopId).map { it.isPaid }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    // ── Periodic check ────────────────────────────────────────────────────────
    fun startPeriodicCheck() {
        // The purge runs in its own coroutine, so each call returns at once. The polling loop
        // calls this once a minute.
        viewModelScope.launch {
            LicensePollingJob(this@OrdersViewModel).purgeStaleSales()
        }
    }

    // ── Order actions ─────────────────────────────────────────────────────────

    private fun markProcessing(saleId: String) {
        // This compare-and-set loop retries on the fresh set when another update changed it
        // between the read and the write. That way no concurrently added id is lost.
        while (true) {
            val current = _processingIds.value
            val updated = current + saleId
            if (_processingIds.compareAndSet(current, updated)) break
        }
    }

    fun advanceOrder(order: PendingOrder) {
        val sale = order.sale
        val id = sale.id
        // A repeated tap on a sale that is already processing is ignored.
        if (id in _processingIds.value) return
        markProcessing(id)
        // For example, IN_PROGRESS goes to ACCEPTED with the accepted toast, and any other status,
        // such as ACCEPTED, goes to COMPLETED with the completed toast.
        val nextStatus = if (sale.status == "IN_PROGRESS") "ACCEPTED" else "COMPLETED"
        val msgRes = if (nextStatus == "ACCEPTED") R.string.orders_accepted_toast else R.string.orders_completed_toast
        viewModelScope.launch(block = PrinterSetupCollector(this, id, nextStatus, msgRes, null))
    }

    fun rejectOrder(order: PendingOrder) {
        val sale = order.sale
        val id = sale.id
        // A completed sale cannot be rejected, and a sale that is already processing is skipped.
        if (sale.status == "COMPLETED" || id in _processingIds.value) return
        markProcessing(id)
        viewModelScope.launch(block = PosSuspendTask(0, null, this, id))
    }

    fun updateItemStatus(order: PendingOrder, item: SaleItemEntity, newStatus: String) {
        val sale = order.sale
        val saleId = sale.id
        // Item changes are refused on completed or rejected sales and while the sale is
        // processing. Unlike advance and reject, this path does not add the sale to the processing
        // set.
        if (sale.status == "COMPLETED" || sale.status == "REJECTED" || saleId in _processingIds.value) return
        viewModelScope.launch(block = CoroutineTasks(this, saleId, item, newStatus, null, 14))
    }
}
