/*
 * Holds the product list screen's filter inputs as state flows and merges them with the live
 * product table into one ProductListUiState stream. Search text feeds the product query. Status,
 * selected-only and sort settings are combined first, then joined with products, categories and
 * search visibility. Events and messages go out through separate shared flows.
 */
package app.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.checkout.FlowAdapter
import app.license.MappedFlow
import app.printer.PrinterDriver
import app.repository.DatabaseOperation
import app.repository.DataExporter
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.sync.SyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class ProductListViewModel(
    val productRepository: ProductRepository,
    private val masterCatalogRepository: GlobalCatalogSyncer,
    private val dataExportRepository: DataExporter,
    private val receiptPrinter: PrinterDriver,
    private val syncScheduler: SyncScheduler,
) : ViewModel() {

    init {
        // Runs once per view model instance, so a sync is queued when the screen gets a fresh view
        // model, not on each configuration change.
        syncScheduler.enqueueSyncNow()
    }

    // ── Mutable filter states ─────────────────────────────────────────
    val searchQuery = MutableStateFlow("")
    val selectedCategories = MutableStateFlow<Set<String>>(emptySet())
    val showSelectedOnly = MutableStateFlow(false)
    val sortOrder = MutableStateFlow(ProductEditOptions.NAME_ASC)
    val searchVisible = MutableStateFlow(false)

    // ── Main reactive products pipeline ────────────────────────────────
    val query = cf.n_2.k(cf.n_2.l(FlowAdapter(searchQuery, 5)))

    val statusFilter = MutableStateFlow(ProductStatusFilter.ACTIVE)

    private val filterSettings = combine(statusFilter, showSelectedOnly, sortOrder, ProductEditStateCoroutine(4, null, 0))

    private val productsFlow = MappedFlow(productRepository.productDao.observeProducts(), 1)
        .transformLatest(DatabaseOperation(1, null, query, productRepository))

    private val filteredProducts = combine(
        productsFlow,
        selectedCategories,
        searchVisible,
        filterSettings,
        ProductListFilter(5, null)
    )

    /**
     * Combining runs on Dispatchers.Default, and Eagerly starts collection at once for the life of
     * viewModelScope, even with no observer. The initial value uses the sort and status filter
     * current at construction.
     */
    val productsState = filteredProducts
        .flowOn(Dispatchers.Default)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = ProductListUiState(
                products = emptyList(),
                selectedCategories = emptySet(),
                panelCount = 0,
                searchVisible = false,
                sortOrder = sortOrder.value,
                showSelectedOnly = false,
                statusFilter = statusFilter.value,
                0,
                0
            )
        )

    // ── Events ────────────────────────────────────────────────────────
    private val _events = MutableSharedFlow<Any>()
    /**
     * With no replay and no buffer, an event sent while nothing collects is dropped, and a late
     * collector never sees earlier events.
     */
    val events = _events.asSharedFlow()

    private val _messages = MutableSharedFlow<Any>()
    val messages = _messages.asSharedFlow()

    /**
     * Resets only search visibility and category selection; the query text, sort order, status
     * filter and selected-only toggle keep their values.
     */
    fun clearFilters() {
        searchVisible.value = false
        selectedCategories.value = emptySet()
    }

    fun setSortOrder(order: ProductEditOptions) {
        sortOrder.value = order
    }
}
