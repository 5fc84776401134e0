/*
 * Holds the product list screen's filter inputs as state flows and merges them with the live
 * product table into one ProductListUiState stream. Search text feeds the product query. Status,
 * selected-only and sort settings are combined first, then joined with products, categories and
 * search visibility. Events and messages go out through separate shared flows.
 */
package app.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import android.net.Uri
import app.currency.CurrencyFormatter
import app.printer.PrintTarget
import app.printer.PrinterDriver
import app.printer.PrinterManager
import app.repository.DataExporter
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.sync.SyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.File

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
    val query = searchQuery

    val statusFilter = MutableStateFlow(ProductStatusFilter.ACTIVE)

    private val filterSettings = combine(statusFilter, showSelectedOnly, sortOrder) { status, restockOnly, sort -> ProductFilterCriteria(status, restockOnly, sort) }

    // A product matches the query by name, SKU or barcode, ignoring case.
    private val productsFlow = combine(productRepository.observeProducts(), query) { products, text ->
        val q = text.trim()
        if (q.isEmpty()) products else products.filter { it.name.contains(q, true) || it.sku.contains(q, true) || it.barcode.contains(q, true) }
    }

    private val filteredProducts = combine(
        productsFlow,
        selectedCategories,
        searchVisible,
        filterSettings
    ) { products, selectedIds, selectionMode, criteria -> ProductListFilter()(products, selectedIds, selectionMode, criteria) }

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
                selectedProductIds = emptySet(),
                restockNeededCount = 0,
                showRestockOnly = false,
                currentSort = sortOrder.value,
                isSelectionModeActive = false,
                activeFilter = statusFilter.value,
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
    val events get() = merge(_events, eventChannel)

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

    // ── Product list screen (ProductListFragment) ─────────────────────
    // selectedCategories holds the ids of the rows picked for deletion, and searchVisible whether
    // picking is on (ProductListFilter's selection arguments).
    val sortCriteria = MutableStateFlow(SortCriteria.NAME_ASC)
    val filterMode = MutableStateFlow(ProductFilterMode.ALL)
    val groupMode = MutableStateFlow(ProductGroupMode.GROUPED)
    private val bannerVisible = MutableStateFlow(true)

    /** Messages for the user (import, export and delete outcomes), shown as toasts through events. */
    val eventChannel = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val licenseWarning: Flow<String> = eventChannel
    /** Sync requests and their state, logged by the screen. */
    val syncMessage = MutableSharedFlow<String>(extraBufferCapacity = 8)

    val openImagePickerEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** The product to edit, or null for a new one. */
    val openOrEditProductEvent = MutableSharedFlow<ProductEntity?>(extraBufferCapacity = 1)
    val openImportProductCsvEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Products shown after the status, restock and query filters, before the chip filter. */
    val totalStockCount: Flow<Int> = productsState.map { it.products.size }

    val uiState: StateFlow<ProductListScreenState> =
        combine(productsState, sortCriteria, filterMode, bannerVisible, productRepository.observeProducts()) { state, sort, filter, banner, allProducts ->
            ProductListScreenState.Ready(
                products = state.products.filter(filter::matches).sortedWith(sort.comparator),
                searchQuery = query.value,
                shopCurrency = "",
                sortCriteria = sort,
                selectedIds = state.selectedProductIds,
                introBanner = if (banner) "products_help" else null,
                // Counted over the shop's whole list, so the restock and query filters don't empty it.
                totalInStockCount = allProducts.count { it.stockQuantity > 0.0 }
            ) as ProductListScreenState
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ProductListScreenState.Loading)

    fun onSelectionChanged(productId: String, isSelected: Boolean) {
        selectedCategories.value = if (isSelected) selectedCategories.value + productId else selectedCategories.value - productId
        searchVisible.value = selectedCategories.value.isNotEmpty()
    }

    fun clearAllSelections() {
        selectedCategories.value = emptySet()
        searchVisible.value = false
    }

    fun deleteSelectedProducts() {
        val ids = selectedCategories.value.toList()
        clearAllSelections()
        viewModelScope.launch {
            runCatching { productRepository.deleteProducts(ids) }
                .onSuccess { eventChannel.emit("Deleted ${ids.size} product${if (ids.size == 1) "" else "s"}.") }
                .onFailure { eventChannel.emit("Failed to delete products: ${it.message}") }
        }
    }

    /** Prints the product's label (name, SKU, price) on the counter printer; the outcome goes to eventChannel. */
    fun printLabel(product: ProductEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val printer = receiptPrinter as? PrinterManager ?: return@launch
            val label = "${product.name}\n${product.sku}\n${CurrencyFormatter.formatMoney(product.price)}"
            val result = printer.printReceipt("label-${product.id}", label, PrintTarget.COUNTER)
            eventChannel.emit(if (result.success) "Label printed for ${product.name}" else result.message ?: "Could not print the label")
        }
    }

    /** Deletes one product (the row's delete, after its confirmation). */
    fun deleteProduct(product: ProductEntity) {
        viewModelScope.launch {
            runCatching { productRepository.deleteProduct(product.id) }
                .onFailure { eventChannel.emit("Failed to delete ${product.name}: ${it.message}") }
        }
    }

    fun onUpdateBannerSetting(show: Boolean) {
        bannerVisible.value = show
    }

    fun onSnoozeBannerClicked() = onUpdateBannerSetting(false)

    fun updateFilterAndGroupMode(filterMode: ProductFilterMode, groupMode: ProductGroupMode) {
        this.filterMode.value = filterMode
        this.groupMode.value = groupMode
    }

    fun updateSortCriteria(criteria: SortCriteria) {
        sortCriteria.value = criteria
    }

    fun onEdit(product: ProductEntity?) {
        openOrEditProductEvent.tryEmit(product)
    }

    fun onAddProductClicked() = onEdit(null)

    /**
     * A scanned code opens the editor: for the shop's product with that barcode, else prefilled
     * from the global catalogue's product, else as a new product with the code.
     */
    fun onBarcodeScanned(code: String) {
        viewModelScope.launch {
            val existing = productRepository.getProductByCode(code)
            val master = if (existing == null) masterCatalogRepository.findByBarcode(code) else null
            _messages.emit(
                when {
                    existing != null -> EditProduct(existing.id)
                    master != null -> EditGlobalProduct(
                        code, master.name, if (master.mrp > 0) CurrencyFormatter.formatNumber2(master.mrp, "", "") else "",
                        master.category, master.brand,
                    )
                    else -> AddNewProductWithBarcode(code)
                }
            )
        }
    }

    fun onImportProductFromCsvClicked() {
        openImportProductCsvEvent.tryEmit(Unit)
    }

    fun importProductFromCsv(context: Context, uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) { CsvProductImporter2(context, uri, this@ProductListViewModel).importCsv() }
    }

    /** Starts writing products.csv into the app's files folder; the outcome follows on eventChannel. */
    fun exportCsv(context: Context): ExportResult {
        val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "products.csv")
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { file.writeBytes(dataExportRepository.exportProductsCsv()) }
                .onSuccess { eventChannel.emit("Exported products to ${file.absolutePath}") }
                .onFailure { eventChannel.emit("Failed to export products: ${it.message}") }
        }
        return ExportResult.Success(file)
    }

    // The landing tip, restricted message, eligibility notice and offline PIN flags of Ready are
    // never raised (see ProductListScreenState), so there is nothing for these to clear.
    fun onLandingTipTriggered() = Unit
    fun dismissRestrictedMessage() = Unit
    fun setEligibilityNoticeShown(activityId: String?) = Unit
    fun setOfflineStaffAuthSuccessful() = Unit

    /** Nothing on the product list sends openImagePickerEvent, so no picked image arrives here to use. */
    fun handleImagePickResult(uri: String?) = Unit

    fun performSync(force: Boolean) {
        syncScheduler.enqueueSyncNow()
        syncMessage.tryEmit(if (force) "Sync requested" else "Sync queued")
    }
}
