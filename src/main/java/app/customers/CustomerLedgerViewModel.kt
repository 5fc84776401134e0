/*
 * Serves the customer list screen. It combines the repository's customer stream with search text,
 * a balance filter and a set of selected ids into one state, which is filtered off the main
 * thread. Construction also schedules background shop work. Page requests are passed on as
 * one-shot events for a collector to act on.
 */
package app.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.repository.CustomerManager
import app.sync.SyncScheduler

import kotlinx.coroutines.Dispatchers
import app.model.CustomerBalance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CustomerLedgerViewModel(
    val customerLedgerRepository: CustomerManager,
    private val syncScheduler: SyncScheduler
) : ViewModel() {

    /**
     * Runs at construction, before the properties declared below it are initialized, and touches
     * only the scheduler.
     */
    init {
        syncScheduler.schedulePeriodicSync()
    }

    val searchQuery = MutableStateFlow("")
    private val filterType = MutableStateFlow(FilterType.ALL)
    private val selectedCustomerIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Recomputed whenever any of the four inputs changes. Lazily starts collecting at the first
     * subscriber and keeps going for the life of viewModelScope. Until the first result, the list
     * and the selection are empty.
     */
    val uiState: StateFlow<CustomersUiState> = combine(
        customerLedgerRepository.observeDues(),
        searchQuery,
        filterType,
        selectedCustomerIds
    ) { customers, query, filter, selectedIds ->
        val afterSearch = if (query.isBlank()) {
            customers
        } else {
            // A query matches as a case-insensitive substring of the name or the phone, so "98"
            // matches any phone that contains 98.
            val normalizedQuery = query.trim()
            customers.filter { customer ->
                customer.name.contains(
                    normalizedQuery,
                    ignoreCase = true
                ) ||
                        customer.phone.contains(
                            normalizedQuery,
                            ignoreCase = true
                        )
            }
        }
        val afterFilter = when (filter) {
            FilterType.WITH_BALANCE -> {
                afterSearch.filter { it.balance > 0 }
            }

            FilterType.CLEAR -> {
                // A zero balance counts as clear, not as having a balance.
                afterSearch.filter { it.balance <= 0 }
            }

            else -> afterSearch
        }
        CustomersUiState(afterFilter, selectedIds)
    }.flowOn(Dispatchers.Default)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = CustomersUiState(emptyList(), emptySet())
        )

    /**
     * With no replay, a page emitted while nothing is collecting is dropped.
     */
    val _pageRequests = MutableSharedFlow<Int>()
    val pageRequests = _pageRequests.asSharedFlow()

    private val _refreshRequests = MutableSharedFlow<Unit>()
    val refreshRequests = _refreshRequests.asSharedFlow()

    fun requestPage(page: Int) {
        viewModelScope.launch {
            _pageRequests.emit(page)
        }
    }

    fun toggleCustomerSelection(customerId: String) {
        // Builds a new set instead of changing the current one, so the StateFlow sees a different
        // value and uiState recomputes.
        val selected = selectedCustomerIds.value.toMutableSet()
        if (selected.contains(customerId)) {
            selected.remove(customerId)
        } else {
            selected.add(customerId)
        }
        selectedCustomerIds.value = selected
    }

    /** The selected ids, read by the delete-customers dialog. */
    val selectedIds: StateFlow<Set<String>> get() = selectedCustomerIds

    /** The account-type filter of the customers screen's chips: FILTER_ALL, CUSTOMER, SUPPLIER or LANDLORD. */
    val currentFilter = MutableStateFlow(FILTER_ALL)

    /** Whether the summary card shows the combined (collapsed) view; the screen starts expanded. */
    val collapseAll = MutableStateFlow(false)

    private val _operationState = MutableStateFlow<LedgerOperationState>(LedgerOperationState.Idle)
    val operationState: StateFlow<LedgerOperationState> = _operationState

    /** The customer picked on the list for the record-payment screen. */
    val selectedCustomer = MutableStateFlow<CustomerBalance?>(null)

    /**
     * The accounts of the chosen type that match the search. Every account of the ledger is a
     * customer account, so the supplier and landlord filters list none.
     */
    val filteredCustomers: Flow<List<CustomerBalance>> = combine(uiState, currentFilter) { state, type ->
        if (type == FILTER_ALL || type == "CUSTOMER") state.customers else emptyList()
    }

    /** Customers who still owe money. */
    val customersWithRecentDues: Flow<List<CustomerBalance>> = uiState.map { state -> state.customers.filter { it.balance > 0 } }

    /** What customers owe (positive balances). */
    val totalDue: Flow<Double> = uiState.map { state -> state.customers.filter { it.balance > 0 }.sumOf { it.balance } }

    /** What the shop owes suppliers; the ledger holds no supplier accounts. */
    val totalUnpaid: Flow<Double> = flowOf(0.0)

    /** Advances held for customers (negative balances). */
    val totalCredit: Flow<Double> = uiState.map { state -> state.customers.filter { it.balance < 0 }.sumOf { it.balance } }

    val customerCountConst: Int get() = uiState.value.customers.size
    val supplierCountConst: Int get() = 0

    fun searchCustomers(query: String) {
        searchQuery.value = query
    }

    fun setFilterType(type: String) {
        currentFilter.value = type
    }

    fun refreshCustomers() {
        viewModelScope.launch { _refreshRequests.emit(Unit) }
    }

    fun selectCustomer(customer: CustomerBalance) {
        selectedCustomer.value = customer
    }

    /** Saves a new customer, or updates [customerId]'s name and phone when the edit screen passes one. */
    fun addCustomer(name: String, phone: String, customerId: String? = null) {
        viewModelScope.launch {
            _operationState.value = runCatching { customerLedgerRepository.addCustomer(customerId, name, phone, "") }
                .fold({ LedgerOperationState.Success }, { LedgerOperationState.Error(it.message ?: "") })
        }
    }

    suspend fun deleteCustomers(customerIds: List<String>) {
        _operationState.value = runCatching { customerLedgerRepository.deleteCustomers(customerIds) }
            .fold({ selectedCustomerIds.value = emptySet(); LedgerOperationState.Success }, { LedgerOperationState.Error(it.message ?: "") })
    }

    fun resetOperationState() {
        _operationState.value = LedgerOperationState.Idle
    }

    companion object {
        const val FILTER_ALL = "ALL"
        /** The tag the detail screen's status badge carries while the due-since row may show. */
        const val STATUS_EXPANDED = "expanded"
    }
}
