/*
 * Runs a stock-audit session: scanned barcodes become per-product counts, which are kept in
 * StateFlows and saved as a draft in SharedPreferences under keys scoped to the pinned shop. When
 * the pinned shop changes, loadDraft replaces all in-memory state, and currentShopId decides where
 * later writes go. processBarcode resolves a scan in order: the local catalogue, then a Smart QR
 * payload, then the global catalog, then a request to add the product manually. Each count goes
 * through updateCount, which saves the draft. uiState joins the repository's product list with the
 * session flows to produce the filtered rows and totals.
 */
package app.stock

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.net.Uri
import app.menu.PaymentUtils.parseProductQr
import app.repository.DataExporter
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.StockAuditExportItem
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
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

class StockAuditViewModel(
    context: Context,
    val productRepository: ProductRepository,
    private val dataExportRepository: DataExporter,
    private val masterCatalogRepository: GlobalCatalogSyncer
) : ViewModel() {

    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences = context.getSharedPreferences("stock_audit_draft_prefs", Context.MODE_PRIVATE)
    /**
     * Marked volatile because loadDraft writes it and processBarcode or resetSession can read it
     * from other threads.
     */
    @Volatile
    private var currentShopId: String = ""

    private val _barcodeQuery = MutableStateFlow("")
    private val _stockFilter = MutableStateFlow(LedgerFilterMode.ALL)
    private val _scannedCounts = MutableStateFlow<Map<String, Double>>(emptyMap())
    /**
     * Holds each product's stock quantity at the moment it was first counted in this session.
     */
    private val _stockAtCount = MutableStateFlow<Map<String, Double>>(emptyMap())
    private val _countedIds = MutableStateFlow<Set<String>>(emptySet())
    private val _newIds = MutableStateFlow<Set<String>>(emptySet())
    private val _sessionExpired = MutableStateFlow(false)

    /** The session state as AuditActionJob, StockAuditAction and the audit dialogs read and write it. */
    val barcodeQuery get() = _barcodeQuery
    val scannedCounts get() = _scannedCounts
    val stockAtCount get() = _stockAtCount
    val countedIds get() = _countedIds
    val newIds get() = _newIds
    val staleDraftState get() = _sessionExpired

    /**
     * These shared flows have no replay or buffer, so emit waits for active collectors, and a
     * message sent while nothing collects is lost.
     */
    private val _messages = MutableSharedFlow<String>()
    val messages = _messages.asSharedFlow()
    val messageEvents get() = _messages

    private val _addProductRequests = MutableSharedFlow<String>()
    val addProductRequests = _addProductRequests.asSharedFlow()

    /** Sort order of the list, chosen from the audit screen's sort menu; null sorts by name. */
    private val sortOption = MutableStateFlow<SortOption?>(null)

    init {
        viewModelScope.launch {
            // The draft is kept per shop: the signed-in shop's keys are read once the session is
            // known; no shop id gives "" and uses the unscoped keys.
            loadDraft(productRepository.getShopId())
        }
    }

    /**
     * combine's typed overloads take at most five flows, so the session flows are nested, with the
     * three status flows packed into a Triple.
     */
    val uiState: StateFlow<StockAuditUiState> = combine(
        productRepository.observeProducts(),
        combine(
            _barcodeQuery,
            _stockFilter,
            _scannedCounts,
            _stockAtCount,
            combine(_countedIds, _newIds, _sessionExpired) { counted, newly, expired ->
                Triple(counted, newly, expired)
            }
        ) { query, filter, scans, stockAt, statuses ->
            AuditDraftState(query, filter, scans, stockAt, statuses.first, statuses.second, statuses.third)
        },
        sortOption
    ) { products, state, sort ->
        val rows = products.map { product ->
            val isCounted = state.countedIds.contains(product.id)
            val scanned = state.counts[product.id] ?: product.stockQuantity
            // Variance is the count minus the stock when it was first counted. For example, a
            // count of 7 against a stock of 5 gives 2. An uncounted product has none.
            val reference = state.stockAtCount[product.id] ?: product.stockQuantity
            val diff = if (isCounted) scanned - reference else 0.0

            // Order matters: an uncounted id always wins, and a zero difference is MATCHED before
            // NEW is checked. A new product whose count equals its stock therefore shows as
            // MATCHED.
            val itemStatus = when {
                !isCounted -> AuditStatus.UNCOUNTED
                java.lang.Double.compare(diff, 0.0) == 0 -> AuditStatus.MATCHED
                state.newIds.contains(product.id) -> AuditStatus.NEW
                else -> AuditStatus.MISMATCH
            }
            StockAuditItemUiModel(product, scanned, diff, isCounted, state.newIds.contains(product.id)) to itemStatus
        }
        val discrepancies = rows.filter { it.second == AuditStatus.MISMATCH || it.second == AuditStatus.NEW }.map { it.first }

        val visible = rows.filter { (item, itemStatus) ->
            when (state.filter) {
                LedgerFilterMode.ALL -> true
                LedgerFilterMode.NOT_COUNTED -> itemStatus == AuditStatus.UNCOUNTED
                LedgerFilterMode.COUNTED -> itemStatus != AuditStatus.UNCOUNTED
                // The discrepancy filter keeps both MISMATCH and NEW rows.
                LedgerFilterMode.DISCREPANCIES -> itemStatus == AuditStatus.MISMATCH || itemStatus == AuditStatus.NEW
                LedgerFilterMode.NEW_ITEMS -> item.isNewItem
            }
        }.map { it.first }.filter { item ->
            // Search is a case-insensitive substring match on name, code or barcode. For example,
            // "mil" keeps "Milk" and code "MIL-02".
            val q = state.query.trim().lowercase()
            q.isEmpty() || item.product.name.lowercase().contains(q) ||
                item.product.sku.lowercase().contains(q) || item.product.barcode.lowercase().contains(q)
        }.let { list ->
            when (sort) {
                SortOption.BY_SKU -> list.sortedBy { it.product.sku.lowercase() }
                SortOption.BY_EXPECTED_QTY -> list.sortedByDescending { it.product.stockQuantity }
                SortOption.BY_VARIANCE -> list.sortedByDescending { kotlin.math.abs(it.variance) }
                SortOption.BY_CATEGORY -> list.sortedBy { it.product.category.lowercase() }
                SortOption.BY_NAME, null -> list.sortedBy { it.product.name.lowercase() }
            }
        }

        val counted = rows.count { it.first.isCounted }
        // Integer division rounds down: 7 of 9 counted gives 77. No products give 0.
        StockAuditUiState(
            items = visible,
            totalCount = products.size,
            countedCount = counted,
            remainingCount = products.size - counted,
            discrepancyCount = discrepancies.size,
            newItemCount = state.newIds.size,
            progressPercent = if (products.isEmpty()) 0 else counted * 100 / products.size,
            selectedFilter = state.filter,
            searchQuery = state.query,
            totalNetDelta = discrepancies.sumOf { it.variance },
            totalNetValueDelta = discrepancies.sumOf { it.variance * it.product.price },
            allDiscrepancyItems = discrepancies,
            hasPendingChanges = counted > 0,
            isDraftStale = state.isStale
        )
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = StockAuditUiState(
            emptyList(), 0, 0, 0, 0, 0, 0, LedgerFilterMode.ALL, "", 0.0, 0.0, emptyList(), false, false
        )
    )

    /**
     * A blank shop id uses the bare key. Otherwise the id is appended, e.g. shop "s1" gives
     * "audit_counts_json_s1".
     */
    private fun countsJsonKey(shopId: String): String = if (shopId.isBlank()) "audit_counts_json" else "audit_counts_json_$shopId"
    private fun countedIdsKey(shopId: String): String = if (shopId.isBlank()) "audit_counted_ids" else "audit_counted_ids_$shopId"
    private fun newIdsKey(shopId: String): String = if (shopId.isBlank()) "audit_new_ids" else "audit_new_ids_$shopId"
    private fun stockAtCountKey(shopId: String): String = if (shopId.isBlank()) "audit_stock_at_count_json" else "audit_stock_at_count_json_$shopId"
    private fun timestampKey(shopId: String): String = if (shopId.isBlank()) "audit_timestamp" else "audit_timestamp_$shopId"

    fun loadDraft(shopId: String) {
        val currentTime = System.currentTimeMillis()
        // Set before anything is read, so any persistDraft after this call writes under the new
        // shop's keys.
        currentShopId = shopId
        val loadedScans = readDoubleMap(countsJsonKey(shopId))
        val loadedStockAtCount = readDoubleMap(stockAtCountKey(shopId))
        // The set from preferences is copied with toSet, so later state changes never touch the
        // instance that preferences returned.
        val loadedCounted = prefs.getStringSet(countedIdsKey(shopId), emptySet())?.toSet() ?: emptySet()
        val loadedNew = prefs.getStringSet(newIdsKey(shopId), emptySet())?.toSet() ?: emptySet()
        val timestamp = prefs.getLong(timestampKey(shopId), 0L)
        // A draft older than one day is flagged as expired
        val expired = loadedCounted.isNotEmpty() && timestamp > 0L && currentTime - timestamp > 24 * 60 * 60 * 1000L

        // Every session flow is replaced, so nothing from the previous shop survives the switch.
        _scannedCounts.value = loadedScans
        _stockAtCount.value = loadedStockAtCount
        _countedIds.value = loadedCounted
        _newIds.value = loadedNew
        _sessionExpired.value = expired
    }

    /**
     * Discards all session scans (memory + persisted draft).
     */
    fun resetSession() {
        _scannedCounts.value = emptyMap()
        _stockAtCount.value = emptyMap()
        _countedIds.value = emptySet()
        _newIds.value = emptySet()
        _sessionExpired.value = false
        // Clears the pinned shop's five keys. It also clears the bare count, counted and new-id
        // keys, so those go even when a shop is pinned.
        val pinned = currentShopId
        prefs.edit()
            .remove(countsJsonKey(pinned))
            .remove(stockAtCountKey(pinned))
            .remove(countedIdsKey(pinned))
            .remove(newIdsKey(pinned))
            .remove(timestampKey(pinned))
            .remove("audit_counts_json")
            .remove("audit_counted_ids")
            .remove("audit_new_ids")
            .apply()
        // The product refresh runs in the background after the draft is cleared. resetSession
        // returns without waiting for it.
        viewModelScope.launch {
            productRepository.refreshFromCloud()
        }
    }

    fun setFilter(f: LedgerFilterMode) { _stockFilter.value = f }

    /** The audit screen reads the state under this name. */
    val state get() = uiState

    fun updateSearchQuery(query: String) { _barcodeQuery.value = query }

    fun updateSort(option: SortOption?) { sortOption.value = option }

    /** A submitted search is handled like a typed barcode. */
    fun submitSearch(query: String) {
        viewModelScope.launch { processBarcode(query) }
    }

    /** Sets a row's count to the item's count, or clears it when the item comes back uncounted. */
    fun selectItem(item: StockAuditItemUiModel) {
        if (item.isCounted) {
            updateCount(item.product.id, item.physicalCount, item.product.stockQuantity)
            return
        }
        val id = item.product.id
        _scannedCounts.value = _scannedCounts.value - id
        _stockAtCount.value = _stockAtCount.value - id
        _countedIds.value = _countedIds.value - id
        persistDraft(_scannedCounts.value, _stockAtCount.value, _countedIds.value, _newIds.value)
    }

    fun incrementCount(item: StockAuditItemUiModel) = updateCount(item.product.id, item.physicalCount + 1.0, item.product.stockQuantity)

    fun decrementCount(item: StockAuditItemUiModel) = updateCount(item.product.id, item.physicalCount - 1.0, item.product.stockQuantity)

    /** Applies the counted quantities to stock (AuditActionJob.applyStockAudit). */
    fun applyAudit() {
        viewModelScope.launch { applyStockAudit() }
    }

    /** Writes the rows the list shows as CSV to the document the user picked. */
    fun exportCsv(uri: Uri) {
        val rows = uiState.value.items
        viewModelScope.launch(Dispatchers.IO) {
            val lines = rows.map { item ->
                val p = item.product
                StockAuditExportItem(p.name, p.sku, p.barcode, p.category, p.price, p.stockQuantity, item.physicalCount, item.variance, item.variance * p.price)
            }.joinToString("\n", "Name,SKU,Barcode,Category,Price,System Stock,Physical Count,Variance,Value Variance\n") { e ->
                listOf(e.name, e.sku, e.barcode, e.category, e.price, e.systemStock, e.physicalCount, e.variance, e.valueVariance)
                    .joinToString(",") { v -> "\"" + v.toString().replace("\"", "\"\"") + "\"" }
            }
            val written = runCatching {
                appContext.contentResolver.openOutputStream(uri)!!.use { it.write(lines.toByteArray()) }
            }
            _messages.emit(if (written.isSuccess) "Exported ${rows.size} products." else "Export failed: ${written.exceptionOrNull()?.message}")
        }
    }

    /**
     * Process a scanned or typed barcode for stock auditing.
     * - Parses Smart QR if present.
     * - Adds products missing from the store catalog from the Smart QR payload or the global catalog.
     * - Increments scan count on subsequent encounters.
     */
    suspend fun processBarcode(rawScanned: String) {
        // Empty or whitespace-only input is ignored with no message.
        val showingLabel = rawScanned.trim().toString()
        if (showingLabel.isBlank()) return

        // 1. Initial Parse of Scan Label
        val parsed = parseProductQr(showingLabel)
        val barcodeToLookup = parsed.barcode

        // 2. Look up local Catalogue
        val existing = productRepository.findProductByName(barcodeToLookup)

        // A known product restarts at 1 if it has not been counted this session. Otherwise it goes
        // up by one, e.g. 2 becomes 3. Its current stock is passed as the reference.
        if (existing != null) {
            val pid = existing.id
            val isPreviouslyCounted = _countedIds.value.contains(pid)
            val newCount = if (isPreviouslyCounted) {
                (_scannedCounts.value[pid] ?: 0.0) + 1.0
            } else {
                1.0
            }
            updateCount(pid, newCount, existing.stockQuantity)
            _messages.emit("Scanned: ${existing.name} (Count: ${newCount.toInt()})")
        } else {
            // ── Not in local catalogue. Try Smart QR Fallback first. ──
            if (parsed.isSmartQr && parsed.name.isNotBlank()) {
                try {
                    // The generated code is "ITEM-" plus the first eight UUID characters in upper
                    // case, so each created product gets a fresh code.
                    val genCode = "ITEM-" + UUID.randomUUID().toString().substring(0, 8).uppercase()
                    val newProd = productRepository.saveProduct(
                        id = null,
                        name = parsed.name,
                        code = genCode,
                        barcode = barcodeToLookup,
                        price = parsed.price,
                        purchasePrice = 0.0,
                        openingStockQuantity = 1.0,
                        measurementUnit = parsed.unit,
                        initialLocation = "",
                        category = parsed.category,
                        brand = parsed.brand,
                        trackStock = true
                    )
                    // The id is added to the new set before updateCount, so the draft that
                    // updateCount saves already includes it.
                    _newIds.value = _newIds.value + newProd.id
                    // Both count and reference are 1, matching the opening stock given to
                    // saveProduct.
                    updateCount(newProd.id, 1.0, 1.0)
                    _messages.emit("Added via Smart QR: ${newProd.name} (Qty: 1)")
                } catch (e: Throwable) {
                    _messages.emit("Error adding Smart QR product: ${e.message}")
                }
                return
            }

            // ── Try Global Catalog Fallback ──
            val globalCatalogProduct = masterCatalogRepository.findByBarcode(barcodeToLookup)
            // Only a non-null catalog result creates a product here. A null result falls through
            // to the manual add request below.
            if (globalCatalogProduct != null) {
                // Found in the global catalog: add the product and count it once
                try {
                    val genCode = "ITEM-" + UUID.randomUUID().toString().substring(0, 8).uppercase()
                    val newProd = productRepository.saveProduct(
                        id = null,
                        name = globalCatalogProduct.name,
                        code = genCode,
                        barcode = globalCatalogProduct.barcode,
                        price = globalCatalogProduct.mrp,
                        purchasePrice = 0.0,
                        openingStockQuantity = 1.0, // Start counting from 1
                        measurementUnit = globalCatalogProduct.measurementUnit,
                        initialLocation = "",
                        category = globalCatalogProduct.category,
                        brand = globalCatalogProduct.brand,
                        trackStock = true
                    )
                    _newIds.value = _newIds.value + newProd.id
                    updateCount(newProd.id, 1.0, 1.0)
                    _messages.emit("Added from Catalog: ${newProd.name} (Qty: 1)")
                } catch (e: Throwable) {
                    // Unlike the Smart QR path, a failed save here also opens the Add Product flow
                    // for the same barcode.
                    _messages.emit("Error adding product: ${e.message}")
                    _addProductRequests.emit(barcodeToLookup)
                }
                return
            }

            // Fallback: No Smart QR payload and not in global catalog. Prefill the query
            // and request the Add Product flow for this barcode.
            _barcodeQuery.value = barcodeToLookup
            _messages.emit("Barcode not in catalog: $barcodeToLookup. Opening Add Product...")
            _addProductRequests.emit(barcodeToLookup)
        }
    }

    private fun readDoubleMap(key: String): Map<String, Double> {
        // A missing key, malformed JSON or a non-numeric value all give an empty map, never an
        // exception.
        val raw = prefs.getString(key, null) ?: return emptyMap()
        return try {
            // LinkedHashMap keeps the key order from the JSON object.
            val map = LinkedHashMap<String, Double>()
            val obj = JSONObject(raw)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                map[k] = obj.getDouble(k)
            }
            map
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    fun persistDraft(
        scans: Map<String, Double>,
        stockAtCount: Map<String, Double>,
        counted: Set<String>,
        newIds: Set<String>
    ) {
        val sid = currentShopId
        val scansObj = JSONObject()
        scans.forEach { (product, score) -> scansObj.put(product, score) }
        val stockAtCountObj = JSONObject()
        stockAtCount.forEach { (product, score) -> stockAtCountObj.put(product, score) }
        val existingTs = prefs.getLong(timestampKey(sid), 0L)
        // The timestamp becomes 0 when nothing is counted, stays unchanged once set, and is
        // otherwise set to now. This is what anchors expiry to the session's first count.
        val tsToSave = if (counted.isEmpty()) 0L else if (existingTs > 0L) existingTs else System.currentTimeMillis()
        // apply writes to disk asynchronously, so this call does not block the caller.
        prefs.edit()
            .putString(countsJsonKey(sid), scansObj.toString())
            .putString(stockAtCountKey(sid), stockAtCountObj.toString())
            .putStringSet(countedIdsKey(sid), counted)
            .putStringSet(newIdsKey(sid), newIds)
            .putLong(timestampKey(sid), tsToSave)
            .apply()
    }

    fun updateCount(productId: String, count: Double, currentStock: Double) {
        // The code builds new copies instead of changing the current values, so maps already
        // emitted stay unchanged and each assignment sets a distinct instance.
        val updated = LinkedHashMap(_scannedCounts.value)
        val updatedStockAtCount = LinkedHashMap(_stockAtCount.value)
        val updatedCounted = LinkedHashSet(_countedIds.value)
        
        // Negative counts are clamped to 0: -3 is stored as 0.
        updated[productId] = if (count < 0.0) 0.0 else count
        // The reference stock is recorded only on the first count. Later calls keep it even if the
        // passed stock differs.
        if (!updatedStockAtCount.containsKey(productId)) {
            updatedStockAtCount[productId] = currentStock
        }
        updatedCounted.add(productId)
        
        _scannedCounts.value = updated
        _stockAtCount.value = updatedStockAtCount
        _countedIds.value = updatedCounted
        // The new-id set is saved as it is now, so the caller must update it before this call, as
        // processBarcode does.
        persistDraft(updated, updatedStockAtCount, updatedCounted, _newIds.value)
    }
}

/**
 * The form in which the audit adds a product: a new product (id null) with its code, prices and
 * opening stock, saved through ProductRepository.saveProduct. initialLocation has no column, and
 * trackStock is saved as the active flag.
 */
@Suppress("UNUSED_PARAMETER")
private suspend fun ProductRepository.saveProduct(
    id: String?, name: String, code: String, barcode: String, price: Double, purchasePrice: Double,
    openingStockQuantity: Double, measurementUnit: String, initialLocation: String, category: String,
    brand: String, trackStock: Boolean
) = saveProduct(
    existingProductId = id, name = name, sku = code, barcode = barcode, salePrice = price, costPrice = purchasePrice,
    stockQty = openingStockQuantity, unit = measurementUnit, category = category, brand = brand, isActive = trackStock
)
