/*
 * Exposes one customer's balance and ledger as a state stream tied to the view model's scope,
 * keyed by an id read once from saved state.
 */
package app.customers

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.AuthRepository
import app.repository.CustomerManager
import app.model.CustomerBalance
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The customer detail screen's view model. */
typealias CustomerDetailViewModel = CustomerLedgerViewModel2

class CustomerLedgerViewModel2 constructor(
    savedStateHandle: SavedStateHandle,
    val customerLedgerRepository: CustomerManager,
    authRepository: AuthRepository,
) : ViewModel() {
    /**
     * A missing argument becomes an empty string rather than null.
     */
    val customerId: String = savedStateHandle.get<String>("customer_id").orEmpty()

    /**
     * The state updates only after both streams have emitted, showing the empty initial state
     * until then; a customer absent from the list gives a null balance.
     */
    val uiState: StateFlow<CustomerDetailUiState> = customerLedgerRepository.observeDues()
        .map { customers -> customers.firstOrNull { it.customerId == customerId } }
        .combine(
            customerLedgerRepository.observeLedger(customerId),
        ) { customer, ledger -> buildCustomerDetail(customer, ledger) }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), CustomerDetailUiState(null, emptyList()))

    suspend fun recordPayment(amount: Double, note: String) =
        LoadCustomerStatsCoroutine.recordPayment(this, amount, note)

    /** The account with its ledger totals, null until the customer is found. */
    val selectedCustomer: StateFlow<LedgerAccount?> = customerLedgerRepository.observeCustomers()
        .map { customers -> customers.firstOrNull { it.id == customerId } }
        .combine(customerLedgerRepository.observeLedger(customerId)) { customer, ledger ->
            customer?.let { LedgerAccount.of(it, ledger) }
        }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /** The customer's ledger entries, newest first. */
    val transactions: Flow<List<CustomerLedgerEntity>> = uiState.map { it.ledgerEntries }
}

/**
 * Balance is passed through as given, including null; entries come back as a new list sorted by
 * SortComparator(2), leaving the input unchanged.
 */
internal fun buildCustomerDetail(
    balance: CustomerBalance?,
    entries: List<CustomerLedgerEntity>,
): CustomerDetailUiState = CustomerDetailUiState(
    balance,
    entries.sortedWith(compareByDescending { it.createdAt }),
)

/** One customer's ledger entries, following the session's shop as the observe methods of CustomerManager do. */
@OptIn(ExperimentalCoroutinesApi::class)
fun CustomerManager.observeLedger(customerId: String): Flow<List<CustomerLedgerEntity>> = authRepository.licensePreferences
    .map { session -> session?.shopId }
    .flatMapLatest { shopId -> if (shopId == null) flowOf(emptyList()) else customerLedgerDao.observeForCustomer(shopId, customerId) }
