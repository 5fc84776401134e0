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
import kotlinx.coroutines.Dispatchers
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
    val uiState: StateFlow<CustomerDetailUiState> = customerLedgerRepository.observeCustomers()
        .map { customers -> customers.firstOrNull { it.id == customerId } }
        .combine(
            customerLedgerRepository.observeLedger(customerId),
        ) { customer, ledger -> buildCustomerDetail(customer, ledger) }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), CustomerDetailUiState(balance = null, entries = emptyList()))

    suspend fun recordPayment(amount: Double, note: String) =
        LoadCustomerStatsCoroutine.recordPayment(this, amount, note)
}
