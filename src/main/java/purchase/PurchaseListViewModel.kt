/*
 * Turns the current search text into a list of matching purchases for the UI. Setting searchQuery
 * switches the repository search. results keeps only the latest query's matches and holds the last
 * list for collectors.
 */
package purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.PurchaseRepository
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * ViewModel for purchase history with search.
 */
class PurchaseListViewModel(
    private val purchaseRepository: PurchaseRepository
) : ViewModel() {

    /**
     * Because this starts as "", the first search runs with an empty query.
     */
    val searchQuery = MutableStateFlow("")

    @OptIn(ExperimentalCoroutinesApi::class)
    val results: StateFlow<List<PurchaseEntity>> = searchQuery
        .transformLatest { query ->
            emitAll(purchaseRepository.searchPurchases(query))
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )
}
