/*
 * Builds one sales-history UI state for the sale detail screen from the order and customer-due
 * streams, settings, the selected days, the processed search query and the current filter, and
 * holds it as a StateFlow tied to viewModelScope. User actions only write private
 * MutableStateFlows, so every change reaches the UI when the combined state is recomputed.
 * Creating the ViewModel also queues an immediate sync.
 */
package app.saledetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.AuthRepository
import app.repository.CustomerManager
import app.repository.DataExporter
import app.repository.LicenseRepository
import app.repository.SalesRepository
import app.repository.SettingsRepository
import app.sync.SyncScheduler
import app.util.CompareUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import android.content.ContentResolver
import android.net.Uri

class SaleDetailViewModel(
    salesRepository: SalesRepository,
    private val authRepository: AuthRepository,
    private val licenseRepository: LicenseRepository,
    private val dataExportRepository: DataExporter,
    settingsRepository: SettingsRepository,
    customerLedgerRepository: CustomerManager,
    private val syncScheduler: SyncScheduler,
) : ViewModel() {

    /**
     * Runs before the flows below exist, because Kotlin executes init blocks and property
     * initialisers in the order they are declared.
     */
    init {
        // Force an immediate sync
        syncScheduler.enqueueSyncNow()
    }

    // ── Private inputs ──────────────────────────────────────────────────────
    private val _selectedDays = MutableStateFlow<Set<Long>>(emptySet())
    private val _searchQuery  = MutableStateFlow("")
    private val _filter       = MutableStateFlow(SaleFilter.ALL)
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    // ── Public controls ─────────────────────────────────────────────────────
    val selectedTab      = MutableSharedFlow<Int>()
    /**
     * Read-only view of the same stream, so emits must go through selectedTab; with no replay, a
     * value reaches only collectors active when it is emitted.
     */
    val selectedTabState = selectedTab.asSharedFlow()

    init {
        // This collector lives until viewModelScope is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            selectedTab.collect { }
        }
    }

    // ── Derived flows ───────────────────────────────────────────────────────
    private val searchFlow  = _searchQuery

    // ── Repository streams ──────────────────────────────────────────────────
    private val posOrdersFlow      = salesRepository.observeSales()
    /**
     * Orders and dues are paired into one flow because the combine overload behind uiState takes
     * at most five flows plus a transform, here SalesHistoryLoader; an emission from any input
     * recomputes the state.
     */
    private val customerBalanceFlow = customerLedgerRepository.observeDues()

    // ── Combine everything → one coherent UI state ───────────────────────────
    val uiState = combine(
        combine(posOrdersFlow, customerBalanceFlow) { orders, dues -> orders to dues.associate { it.customerId to it.name } },
        settingsRepository.observeSettings().filterNotNull(),
        _selectedDays,
        searchFlow,
        _filter,
        SalesHistoryLoader(this),
    ).flowOn(Dispatchers.Default).stateIn(
        scope   = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = SalesHistoryUiState(emptyList(), 0, 0.0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", false),
    )

    // ── User actions ────────────────────────────────────────────────────────
    fun toggleDate(dayStart: Long) {
        // Today's start of day is compared with dayStart, which must itself be a start-of-day
        // value to match.
        val today = CompareUtil.startOfDay(System.currentTimeMillis())
        // Today cannot be toggled, so a tap on it leaves the selection unchanged.
        if (dayStart == today) return
        // Builds a new set, so the StateFlow value changes and emits; e.g. {A} toggled with A
        // gives {}, and with B gives {A, B}.
        _selectedDays.value = _selectedDays.value.let { s ->
            if (dayStart in s) s - dayStart else s + dayStart
        }
    }

    /** The search box's text: receipt number or customer name. */
    fun search(query: String) {
        _searchQuery.value = query
    }

    /** A payment-method chip: null shows every sale, else CASH, CARD, UPI, SPLIT or CREDIT. */
    fun filterByPaymentMethod(method: String?) {
        _filter.value = if (method == null) SaleFilter.ALL else SaleFilter.valueOf(method)
    }

    /** A payment-status chip: UNPAID sales are the credit sales. */
    fun filterByPaymentStatus(status: String) {
        _filter.value = if (status == "UNPAID") SaleFilter.CREDIT else SaleFilter.PENDING
    }

    /** The chips' names for the current filter (null when all sales are shown). */
    val currentMethodFilter: String? get() = _filter.value.takeIf { it != SaleFilter.ALL }?.name
    val currentStatusFilter: String? get() = if (_filter.value == SaleFilter.CREDIT) "UNPAID" else null

    /** Writes the shop's sales as CSV to the document the user picked. */
    fun exportSalesToCsv(uri: Uri, resolver: ContentResolver) {
        viewModelScope.launch(Dispatchers.IO) {
            val bytes = dataExportRepository.exportReceiptsCsv()
            resolver.openOutputStream(uri)?.use { it.write(bytes) }
        }
    }

}
