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
import androidx.room.withTransaction
import app.currency.CurrencyFormatter
import app.model.SaleDetail
import app.repository.RefundTender
import app.repository.refundSaleSync
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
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

    /** The shop's customers as last loaded by [loadSale]. */
    val customers: List<CustomerEntity> get() = mutableUiState.value.customers

    /** The last sale action launched, so [runSaleAction] can reload once it has finished. */
    private var lastAction: Job? = null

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

    /**
     * Loads the sale [saleId] of the signed-in shop with its items, payments, customer and the
     * shop's settings and customers into uiState; an unknown sale leaves the state as it was.
     */
    fun loadSale(saleId: String) {
        viewModelScope.launch {
            val shop = authRepository.licensePreferences.first() ?: return@launch
            val sale = salesRepository.saleDao.getSale(shop.shopId, saleId) ?: return@launch
            val items = salesRepository.getSaleItems(saleId)
            val payments = salesRepository.salePaymentDao.getPaymentsForSale(shop.shopId, saleId)
            val customers = customerLedgerRepository.observeCustomers().first()
            val customer = customers.find { it.id == sale.customerId }
            mutableUiState.value = mutableUiState.value.copy(
                detail = SaleDetail(sale, items, payments, customer?.name, customer?.phone),
                customer = customer,
                settings = settingsRepository.settings.first(),
                customers = customers,
                currencySymbol = CurrencyFormatter.currencySymbol(),
            )
        }
    }

    /** Runs [action] (which launches one of the sale actions below), waits for it, then calls [onDone]. */
    fun runSaleAction(saleId: String, action: () -> Unit, onDone: () -> Unit) {
        viewModelScope.launch {
            action()
            lastAction?.join()
            onDone()
        }
    }

    private fun track(block: suspend () -> Unit) {
        lastAction = viewModelScope.launch { runCatching { block() } }
    }

    /** Saves the sale's customer and note as edited on the detail screen, and queues it for upload. */
    fun updateSale(sale: SaleEntity) = track {
        salesRepository.database.withTransaction {
            salesRepository.saleDao.updateSaleCustomer(sale.shopId, sale.id, sale.customerId, sale.note)
            salesRepository.database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(sale.shopId, "SALE", "UPSERT", sale.id))
        }
        salesRepository.syncScheduler.enqueueSyncNow()
    }

    /** Settles an unpaid sale in [paymentMode] (the same path as the payment-method pick) and reports the outcome to [onResult]. */
    fun markAsPaid(sale: SaleEntity, paymentMode: String, onResult: (Boolean, String) -> Unit) = track { SyncJob(this, sale, paymentMode, onResult).invoke(null) }

    /**
     * Refunds the whole sale: its stock returns, its tenders are paid back and it is marked
     * REFUNDED; [onResult] gets the outcome (SaleDetailCallback asks for a tender when one is needed).
     */
    fun recordRefund(saleId: String, @Suppress("UNUSED_PARAMETER") amount: Double, onResult: (Result<Unit>) -> Unit) =
        recordRefund(saleId, null, onResult)

    /**
     * Refunds the sale through [tender] (null lets the repository pick the sale's own tenders; it
     * fails with RefundChoiceRequiredException when it cannot) and reports the outcome.
     */
    fun recordRefund(saleId: String, tender: RefundTender?, onResult: (Result<Unit>) -> Unit) = track {
        val result = runCatching {
            val shop = authRepository.licensePreferences.first() ?: error("No active shop session.")
            val settings = settingsRepository.getSettings()
            salesRepository.database.withTransaction {
                refundSaleSync(salesRepository, shop, saleId, CurrencyFormatter.getCurrentCurrency(), tender, settings, System.currentTimeMillis())
            }
            salesRepository.syncScheduler.enqueueSyncNow()
        }
        onResult(result)
    }

    /** Deletes the sale as the detail screen's delete button asks (its stock goes back). */
    fun deleteSale(saleId: String, @Suppress("UNUSED_PARAMETER") items: List<SaleItemEntity>) = track {
        salesRepository.deleteSale(saleId, true)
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
        lastAction = viewModelScope.launch {
            val result = salesRepository.convertToCredit(customerId, saleId, convertToCredit)
            onResult(result.isSuccess, result.exceptionOrNull()?.message ?: "Customer updated")
        }
    }
}
