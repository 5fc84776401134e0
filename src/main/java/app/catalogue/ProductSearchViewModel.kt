/*
 * Holds the catalogue search screen's state. A query, a category and a sort order drive loads from
 * the global catalog syncer into an item list. That list is joined with the store's own products
 * into one CatalogueState stream. search, setCategory and loadAllProducts choose between a full
 * load, a category load and a debounced text search. Each of them writes itemsState and the
 * loading flags, and pagedProducts recomputes whenever those flows emit. Only text searches are
 * kept in searchJob, so only they are cancelled by a newer search call.
 */
package app.catalogue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductSearchViewModel(val masterCatalogRepository: GlobalCatalogSyncer, val productRepository: ProductRepository) : ViewModel() {

    private var searchJob: Job? = null

    private val searchQueryState = MutableStateFlow("")
    /**
     * "ALL" means no category filter, and every branch below compares against this exact string.
     */
    private val categoryState = MutableStateFlow("ALL")
    private val sortOrderState = MutableStateFlow(SortOrder.DEFAULT)

    private val itemsState = MutableStateFlow<List<MasterProductEntity>>(emptyList())
    val isLoadingState = MutableStateFlow(false)
    private val isSearchingState = MutableStateFlow(false)
    /** Results of adding a catalogue product to the store (AddProductToStoreAction). */
    val mutableEvents = MutableSharedFlow<CatalogueEvent>()
    val pagingConfig = MutableSharedFlow<Int>()
    val pagingSourceFactory: SharedFlow<Int> = pagingConfig.asSharedFlow()
    /**
     * Recomputed on Dispatchers.Default whenever the catalog items, the store's products, a
     * loading flag or the category change. Sort order is joined afterwards, while the query is
     * read as its current value rather than observed. Until the first emission, collectors see an
     * empty list with loading set to true.
     */
    val pagedProducts: StateFlow<CatalogueState> = combine(
        itemsState, productRepository.observeProducts(), isLoadingState, isSearchingState, categoryState
    ) { items, storeProducts, loading, searching, category ->
        // Mark catalog entries that already exist in the store's own product list
        val storeByBarcode = storeProducts.associateBy { it.barcode }
        CatalogueState(
            items.map { product ->
                val storeProduct = storeByBarcode[product.barcode]
                // A catalog entry is flagged in-store when any store product has the same barcode.
                // If two store products share a barcode, associateBy keeps the last one, so its
                // imagePath is the one shown.
                GlobalCatalogueItemUiModel(product, storeProduct != null, storeProduct?.imagePath)
            },
            loading, searching, category, "", SortOrder.DEFAULT
        )
    }.combine(sortOrderState) { state, sort ->
        state.copy(searchQuery = searchQueryState.value, sortOrder = sort)
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.Lazily, CatalogueState(emptyList(), true, false, "ALL", "", SortOrder.DEFAULT))

    /**
     * The screen's view of pagedProducts: loading, the starter screen until something is searched
     * or a category chosen, then the results or no results.
     */
    val uiState: StateFlow<CatalogueState.Screen> = pagedProducts.map { state ->
        when {
            state.isLoading -> CatalogueState.Loading
            !state.hasSearched -> CatalogueState.Idle
            state.items.isNotEmpty() -> CatalogueState.Success(state.items)
            else -> CatalogueState.Empty
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, CatalogueState.Loading)

    /** Results of adding a product to the store, as the messages the screen shows. */
    val effects = mutableEvents.map { event ->
        when (event) {
            is ProductAdded -> CatalogueEffect.ShowSuccess("${event.productName} added to your store")
            is CatalogueError -> CatalogueEffect.ShowError(event.message)
            else -> null
        }
    }.filterNotNull()

    fun onEvent(event: CatalogueEvent) {
        when (event) {
            is CatalogueEvent.Search -> search(event.query)
            // Adds at the catalogue MRP with no cost and an opening stock of 10, the add sheet's
            // defaults.
            is CatalogueEvent.AddToStore -> viewModelScope.launch(block = AddProductToStoreAction(event.product, this, event.product.mrp, 0.0, 10.0))
            // A starter pack is a catalogue category: "starter_groceries" opens Groceries.
            is CatalogueEvent.LoadStarterPack -> setCategory(event.packId.removePrefix("starter_").replaceFirstChar { it.uppercase() })
            else -> Unit
        }
    }

    /**
     * Starts the first full load at construction, so the list fills without waiting for input.
     */
    init {
        loadAllProducts()
    }

    fun loadAllProducts() {
        viewModelScope.launch {
            isLoadingState.value = true
            isSearchingState.value = false
            // Any failure replaces the items with an empty list instead of keeping the old ones,
            // and finally always clears the loading flag.
            try {
                itemsState.value = withContext(Dispatchers.IO) { masterCatalogRepository.getAllProducts() }
            } catch (e: Exception) {
                itemsState.value = emptyList()
            } finally {
                isLoadingState.value = false
            }
        }
    }

    fun search(query: String) {
        searchQueryState.value = query
        // Cancels a search still waiting in its delay, so that search can't overwrite the newer
        // result.
        searchJob?.cancel()

        // A blank query falls back to the unfiltered view for the current category instead of
        // searching for an empty string.
        if (query.isBlank()) {
            val currentCategory = categoryState.value
            if (currentCategory == "ALL") {
                loadAllProducts()
            } else {
                viewModelScope.launch {
                    loadCategory(currentCategory)
                }
            }
            return
        }

        searchJob = viewModelScope.launch {
            runSearch(query)
        }
    }

    fun setCategory(category: String) {
        // Ignoring a repeated selection avoids reloading the same data.
        if (categoryState.value == category) return
        categoryState.value = category

        val query = searchQueryState.value
        // With text entered, rerunning the search applies the new category as a filter on the
        // matches.
        if (query.isNotBlank()) {
            search(query)
        } else {
            if (category == "ALL") {
                loadAllProducts()
            } else {
                viewModelScope.launch {
                    loadCategory(category)
                }
            }
        }
    }

    fun setSortOrder(sortOrder: SortOrder) {
        sortOrderState.value = sortOrder
    }

    private suspend fun loadCategory(category: String) {
        isLoadingState.value = true
        // isSearchingState stays true here, so a category view is reported like a search. Only
        // loadAllProducts clears it.
        isSearchingState.value = true
        try {
            itemsState.value = withContext(Dispatchers.IO) { masterCatalogRepository.getProductsByCategory(category) }
        } catch (e: Exception) {
            itemsState.value = emptyList()
        } finally {
            isLoadingState.value = false
        }
    }

    private suspend fun runSearch(query: String) {
        isLoadingState.value = true
        isSearchingState.value = true
        // Wait briefly so rapid typing cancels the previous search before it queries
        delay(250L)
        try {
            // The category filter runs locally after the text query and ignores case, so a product
            // in "Dairy" passes when "dairy" is selected.
            var products = withContext(Dispatchers.IO) { masterCatalogRepository.searchProducts(query) }
            val category = categoryState.value
            if (category != "ALL") {
                products = products.filter { it.category.equals(category, ignoreCase = true) }
            }
            itemsState.value = products
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            itemsState.value = emptyList()
        } finally {
            if (currentCoroutineContext().isActive) isLoadingState.value = false
        }
    }
}
