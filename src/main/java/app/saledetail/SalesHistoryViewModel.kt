/*
 * Holds the state for the sales history screen: a read-only uiState flow backed by a private
 * mutable flow, and an items list that search fills with one SalesHistoryItemUiModel per sale of a
 * customer. The sales repository is public so that SaleActionCoroutine can update a sale through
 * it and then call search again.
 */
package app.saledetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.AuthRepository
import app.repository.CustomerManager
import app.repository.LicenseRepository
import app.repository.SalesRepository
import app.repository.SettingsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SalesHistoryViewModel(
    val salesRepository: SalesRepository,
    val customerLedgerRepository: CustomerManager,
    val settingsRepository: SettingsManager,
    private val licenseRepository: LicenseRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    val mutableUiState = MutableStateFlow(
        SaleDetailUiState(null, null, null, true, emptyMap())
    )
    val uiState: StateFlow<SaleDetailUiState> = mutableUiState.asStateFlow()

    var items: List<SalesHistoryItemUiModel> = emptyList()


    init {
        viewModelScope.launch {
        }
        viewModelScope.launch {
        }
    }

    /**
     * Runs asynchronously in viewModelScope and replaces items as a whole once the fetch
     * completes; uiState is not changed here.
     */
    fun search(customerId: String) {
        viewModelScope.launch {
            val linked = salesRepository.getSalesForCustomer(customerId)
            items = linked.map {
                SalesHistoryItemUiModel(
                    sale = it
                )
            }
        }
    }

    /** Deletes the sale (a credit it put on the ledger is paid back) and reports the outcome to [onResult]. */
    fun deleteSale(saleId: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = salesRepository.deleteSale(saleId, true)
            onResult(result.isSuccess, result.exceptionOrNull()?.message ?: "Sale deleted")
        }
    }

    /** Puts [customerId] on the sale, optionally turning a paid sale into credit, and reports the outcome. */
    fun updateSaleCustomer(saleId: String, customerId: String, convertToCredit: Boolean, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = salesRepository.convertToCredit(customerId, saleId, convertToCredit)
            onResult(result.isSuccess, result.exceptionOrNull()?.message ?: "Customer updated")
        }
    }
}
