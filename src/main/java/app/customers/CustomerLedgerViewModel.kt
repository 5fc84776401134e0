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
import kotlinx.coroutines.flow.MutableSharedFlow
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
        syncScheduler.scheduleShopWork()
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

}
