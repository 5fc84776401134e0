/*
 * Owns the purchase entry state as a MutableStateFlow, exposed read-only as uiState. It starts
 * with cash payment, paid from drawer, the current time and no lines. Products are observed
 * through ProductListFlow and collected from creation on. The purchase number is fetched once in
 * init and filled in when it arrives, so it starts out empty.
 */
package purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.checkout.FlowAdapter
import app.repository.ProductRepository
import app.repository.PurchaseRepository
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PurchaseEntryViewModel(
    val purchaseRepository: PurchaseRepository,
    productRepository: ProductRepository
) : ViewModel() {

    /**
     * Public and also written directly by the fragment's handlers and watchers, not only by this
     * class.
     */
    val _uiState = MutableStateFlow(
        PurchaseEntryUiState(
            purchaseNumber = "",
            supplierName = "",
            invoiceNumber = "",
            purchaseDate = System.currentTimeMillis(),
            paymentMode = "CASH",
            paidFromDrawer = true,
            selectedProduct = null,
            items = emptyList(),
            notes = "",
            isSaving = false,
            saveSuccess = false,
            errorMessage = null
        )
    )
    val uiState: StateFlow<PurchaseEntryUiState> = _uiState.asStateFlow()

    /**
     * Eagerly starts collecting at once and holds an empty list until the first emission.
     */
    val products = ProductListFlow(productRepository.observeProducts(), 0).stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        emptyList()
    )

    val purchaseSaver = FlowAdapter { purchaseRepository.savePendingPurchase() }

    init {
        viewModelScope.launch {
            val purchaseNumber = purchaseRepository.nextPurchaseNumber()
            _uiState.update { it.copy(purchaseNumber = purchaseNumber) }
        }
    }

    fun selectProduct(product: ProductEntity?) {
        _uiState.update { it.copy(selectedProduct = product) }
    }
}
