/*
 * Holds the point-of-sale cart and checkout state for one screen, keeping cart lines, search text,
 * selected customer and ad hoc charges in SavedStateHandle so they survive process recreation.
 * Catalog flows keyed by the session shop id are combined with the cart and those saved keys into
 * the single checkoutState the UI observes and the sale methods read. Every cart change goes
 * through mutateCart, which updates the flow and saved state and pushes a live copy remotely when
 * a customer name and a real shop id are set. Scanning tries local products, smart QR data and
 * then the global catalogue before leaving the code as a search query. The sale actions share
 * busyFlow to turn away a second request while one is running.
 */
package app.pos.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import app.kot.buildItemKey
import app.menu.PaymentUtils
import app.model.CartItem
import app.model.StaffMember
import app.printer.PrinterSessionManager
import app.remote.TableOrdersRemote
import app.repository.CategoryRepository
import app.repository.CustomerManager
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.SalesRepository
import app.repository.SettingsRepository
import app.scan.BarcodeScanner
import app.sync.SyncScheduler
import app.update.UpdateStatusHolder
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import app.model.TenderEntry
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

/**
 * When receiptPrinter is null, both the incoming-order listener and the live cart pushes are
 * skipped, because every use goes through a safe call.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PosCartViewModel(
    val productRepository: ProductRepository,
    val categoryRepository: CategoryRepository,
    val salesRepository: SalesRepository,
    val customerLedgerRepository: CustomerManager,
    val settingsRepository: SettingsRepository,
    val barcodeScanner: BarcodeScanner,
    val masterCatalogRepository: GlobalCatalogSyncer,
    syncScheduler: SyncScheduler,
    val printerSessionManager: PrinterSessionManager,
    val savedStateHandle: SavedStateHandle,
    val activeSaleTracker: UpdateStatusHolder,
    val receiptPrinter: TableOrdersRemote?
) : ViewModel() {

    /**
     * Replaced each time the shop id changes and removed in onCleared, so at most one order
     * listener is active.
     */
    var listenerRegistration: ListenerRegistration? = null
    /**
     * Only the latest push job is kept; a newer cart change cancels a push that is still running.
     */
    private var cartSyncTimer: Job? = null

    /**
     * Mirrors the saved map from item key to quantity already sent to the kitchen; finalizeSale
     * reads the saved state directly rather than this flow.
     */
    val printedKotFlow = MutableStateFlow<Map<String, Double>>(emptyMap())

    init {
        // A sync is requested once for each new view model instance.
        syncScheduler.enqueueSyncNow()
        viewModelScope.launch {
            savedStateHandle.getStateFlow<Map<String, Double>>("printed_kot_items", emptyMap()).collect { printedKotFlow.value = it }
        }
    }

    val orderTypeFlow = MutableStateFlow<String>("TAKEAWAY")
    val customerNameFlow = MutableStateFlow<String?>(null)
    val selectedStaffFlow = MutableStateFlow<StaffMember?>(null)

    /**
     * Guards mutateCart so two concurrent read-modify-write passes over the cart cannot lose each
     * other's change.
     */
    val cartLock = Any()

    /**
     * Restored from saved state; it must be declared before the checkoutState init block, which
     * reads cartFlow while building its combine.
     */
    val cartItemsFlow = MutableStateFlow<List<CartItem>>(savedStateHandle.get<List<CartItem>>("cart_items") ?: emptyList())
    val cartFlow: StateFlow<List<CartItem>> = cartItemsFlow.asStateFlow()

    private val _columns = MutableSharedFlow<Unit>()
    val columnsFlow: SharedFlow<Unit> = _columns.asSharedFlow()

    /**
     * The one-slot buffer lets the non-suspending tryEmit calls in scanBarcode reach a subscriber
     * that is momentarily busy; with no subscriber the signal is dropped.
     */
    private val _rows = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val rows: SharedFlow<Unit> = _rows.asSharedFlow()
    /** The custom-item sheet signals its added line on the same stream (ActionClickListener kind 1). */
    val cartUpdated: MutableSharedFlow<Unit> get() = _rows

    /**
     * Without replay, messages emitted while nothing collects are lost; non-suspending callers
     * launch a coroutine to emit.
     */
    private val _messageFlow = MutableSharedFlow<UiMessage>()
    val messageFlow: SharedFlow<UiMessage> = _messageFlow.asSharedFlow()
    /** The screen's pieces post their messages here (the same stream as messageFlow). */
    val messageEvents: MutableSharedFlow<UiMessage> get() = _messageFlow

    /**
     * Set before each sale coroutine starts and cleared when it ends, so repeated taps return
     * early.
     */
    val busyFlow = MutableStateFlow(false)
    val busyState: StateFlow<Boolean> = busyFlow.asStateFlow()

    init {
        viewModelScope.launch {
            // A null settings row maps to an empty id, and distinctUntilChanged means the listener
            // is only rebuilt when the trimmed shop id actually changes.
            settingsRepository.settings.map { it?.shopId?.trim().orEmpty() }.distinctUntilChanged()
                .collect { effectiveShopId ->
                    listenerRegistration?.remove()
                    listenerRegistration = null
                    // Returning here after the removal above leaves no listener for a blank or
                    // shop_demo_store id.
                    if (effectiveShopId.isEmpty() || effectiveShopId == "shop_demo_store") return@collect
                    // Each incoming order message is forwarded to the UI as raw text.
                    listenerRegistration = receiptPrinter?.docRef(effectiveShopId)?.addSnapshotListener(app.remote.DocumentListener(0, { orders: Map<String, Any> ->
                        // The orders document holds one order per table; its table names are shown.
                        val orderMessage = orders.keys.joinToString()
                        if (orderMessage.isNotEmpty()) viewModelScope.launch { _messageFlow.emit(RawTextLine(orderMessage)) }
                    }, null))
                }
        }
    }

    /**
     * ensureDefaultCategories runs for each session shop id before flatMapLatest switches to it,
     * and a new shop id cancels observation of the previous one.
     */
    val categoriesFlow = categoryRepository.authRepository.licensePreferences
        .map { it?.shopId }
        .onEach { categoryRepository.autoSeedCategories(it) }
        .flatMapLatest { shopId -> categoryRepository.observeCategories(shopId) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    val checkoutState: StateFlow<PosUiState>
    /** The POS screen's pieces read the same state as uiState. */
    val uiState: StateFlow<PosUiState> get() = checkoutState

    init {
        // Reading these keys as StateFlows means any savedStateHandle write elsewhere, such as in
        // applyTicketAdjustments or scanBarcode, flows into checkoutState without extra wiring.
        val searchQuery = savedStateHandle.getStateFlow("search_query", "")
        val selectedCategory = savedStateHandle.getStateFlow<String?>("selected_category", null)
        val selectedCustomerId = savedStateHandle.getStateFlow<String?>("selected_customer_id", null)
        val discountType = savedStateHandle.getStateFlow<String?>("adhoc_discount_type", null)
        val discountValue = savedStateHandle.getStateFlow("adhoc_discount_value", 0.0)
        val deliveryCharge = savedStateHandle.getStateFlow<Double?>("adhoc_delivery_charge", null)
        val packingCharge = savedStateHandle.getStateFlow<Double?>("adhoc_packing_charge", null)
        val adhocDiscount = combine(discountType, discountValue) { type, value -> type to value }

        // Search text and category drive the product list of the current shop.
        val userSession = productRepository.authRepository.licensePreferences
        // A StateFlow never repeats a value, so changing only surrounding spaces still emits the
        // same trimmed query again.
        val trimmedQuery = searchQuery.map { it.trim() }
        // Nested flatMapLatest: a shop change restarts the whole search, and a query or category
        // change cancels the running search flow.
        val products = userSession.map { it?.shopId }.flatMapLatest { shopId ->
            combine(trimmedQuery, selectedCategory) { query, category -> query to category }
                .flatMapLatest { (query, category) -> productRepository.searchProducts(shopId, query, category) }
        }
        val frequentProducts = userSession.map { it?.shopId }.flatMapLatest { shopId -> productRepository.getFrequentProducts(shopId) }
        val lowStockProducts = userSession.map { it?.shopId }.flatMapLatest { shopId -> productRepository.getLowStockProducts(shopId) }

        // Cart-related fields start at zero or empty here and are filled in by the outer combine;
        // a null settings row falls back to SettingsEntity with a blank shop id.
        val catalogState = combine(
            products,
            frequentProducts,
            lowStockProducts,
            settingsRepository.settings,
            customerLedgerRepository.observeCustomers()
        ) { all, frequent, lowStock, settings, customers ->
            PosUiState(all, frequent, lowStock, customers, settings ?: SettingsEntity(""), null, emptyList(), 0.0, 0.0, 0.0, 0.0, "", null, 0.0, 0.0)
        }

        // Null delivery or packing values become 0.0 when copied into the state below.
        val charges = combine(adhocDiscount, deliveryCharge, packingCharge) { discount, delivery, packing -> Triple(discount, delivery, packing) }

        // The customer is resolved by id against the loaded list and is null when the id is unset
        // or not yet loaded; the initial value lets methods read checkoutState.value before the
        // first emission.
        checkoutState = combine(
            catalogState.flowOn(Dispatchers.Default),
            cartFlow,
            searchQuery,
            selectedCustomerId,
            charges
        ) { base, cart, query, customerId, adhocCharges ->
            // The bill the screen shows and the cash dialog takes: the ad hoc discount on this cart
            // (as calculateDiscount caps it), then the shop's tax and the enabled charges.
            val s = base.settings
            val subtotal = cart.sumOf { it.totalPrice }
            val adHoc = adhocCharges.first.first?.let { parseDiscount(it, adhocCharges.first.second) }
            val discount = if (adHoc == null) 0.0 else if (adHoc.type == DiscountType.PERCENT) adHoc.value.coerceAtMost(100.0) / 100.0 * subtotal else adHoc.value
            val charge = { enabled: Boolean, value: Double? -> if (!enabled && s.shopId.isNotBlank()) 0.0 else (value ?: 0.0).coerceAtLeast(0.0) }
            val totals = CurrencyMath.computeReceiptTotals(subtotal, CurrencyMath.roundAmount(discount, s.currencyCode), s.taxEnabled, s.taxRatePercent,
                s.taxInclusive, charge(s.deliveryChargesEnabled, adhocCharges.second), charge(s.packingChargesEnabled, adhocCharges.third), s.currencyCode)
            base.copy(
                selectedCustomer = base.customers.find { it.id == customerId },
                cartItems = cart,
                subtotal = subtotal,
                discountAmount = totals.discountAmount,
                taxAmount = totals.taxAmount,
                totalAmount = totals.totalAmount,
                searchQuery = query,
                adHocDiscount = adHoc,
                adHocDeliveryCharge = adhocCharges.second ?: 0.0,
                adHocPackingCharge = adhocCharges.third ?: 0.0
            )
        }.flowOn(Dispatchers.Default).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            PosUiState(emptyList(), emptyList(), emptyList(), emptyList(), SettingsEntity(""), null, emptyList(), 0.0, 0.0, 0.0, 0.0, "", null, 0.0, 0.0)
        )
    }

    fun addProduct(product: ProductEntity) { addItem(product) }

    /**
     * Lines are matched on productId and variantId together. With isDelta the quantity is added,
     * otherwise replaced; e.g. an existing line of 2 with stock 3 and a delta of 2 gives 4 > 3, so
     * the cart stays unchanged and a warning is raised. The stock check on an existing line only
     * applies when isDelta is true.
     */
    fun addItem(
        product: ProductEntity,
        defaultQty: Double = 1.0,
        isDelta: Boolean = false,
        variantId: String? = null,
        variantName: String? = null,
        priceOverride: Double? = null
    ) {
        // Set inside the lambda, which runs synchronously under the lock, and read after it so the
        // message is emitted outside the lock.
        var stockWarning: String? = null
        mutateCart { list ->
            val index = list.indexOfFirst { it.productId == product.id && it.variantId == variantId }
            when {
                index >= 0 -> {
                    val existing = list[index]
                    if (product.isStockEnabled && !product.allowNegativeStock && isDelta && (existing.quantity + defaultQty) > product.stockQuantity) {
                        stockWarning = product.name
                        // Returning the same list still rewrites saved state and triggers the
                        // server push.
                        return@mutateCart list
                    }
                    list.mapIndexed { i, item -> if (i == index) if (isDelta) item.copy(quantity = item.quantity + defaultQty) else item.copy(quantity = defaultQty) else item }
                }
                else -> {
                    // A new line is checked against stock regardless of isDelta; e.g. adding 5
                    // with 4 in stock is refused.
                    if (product.isStockEnabled && !product.allowNegativeStock && defaultQty > product.stockQuantity) {
                        stockWarning = product.name
                        return@mutateCart list
                    }
                    // The unit price is priceOverride when given, otherwise the product sale
                    // price.
                    list + CartItem.fromProduct(product).copy(quantity = defaultQty, variantId = variantId, variantName = variantName, unitPrice = priceOverride ?: product.price)
                }
            }
        }
        val warning = stockWarning
        if (warning != null) {
            viewModelScope.launch { _messageFlow.emit(Resource(R.string.product_added_to_cart, listOf(warning))) }
        }
    }

    fun addVariant(product: ProductEntity, variantId: String, variantName: String, variantPrice: Double) {
        // Passes isDelta false, so choosing a variant already in the cart resets its quantity to
        // 1.
        addItem(product, 1.0, false, variantId, variantName, variantPrice)
    }

    fun clearAdhocDiscount() {
        savedStateHandle["adhoc_discount_type"] = null
        savedStateHandle["adhoc_discount_value"] = 0.0
    }

    /**
     * Flow, saved state and server push are updated in that order under one lock so saved state
     * always matches the flow. The block must be quick because every cart writer waits on it.
     */
    fun mutateCart(block: (List<CartItem>) -> List<CartItem>): List<CartItem> {
        synchronized(cartLock) {
            val next = block(cartItemsFlow.value)
            cartItemsFlow.value = next
            savedStateHandle["cart_items"] = next
            syncCartToServer(next)
            return next
        }
    }

    /**
     * Items marked UNAVAILABLE are dropped; each remaining item costs one product lookup, and a
     * missing product gives a blank image path and zero stock.
     */
    suspend fun buildSaleLineItems(sale: SaleEntity): List<CartItem> {
        val saleItems = salesRepository.getSaleItems(sale.id).filterNot { it.itemStatus == "UNAVAILABLE" }
        return saleItems.map { item ->
            val product = productRepository.getProduct(item.productId)
            CartItem(item.productId, item.productName, item.unitPrice, item.unitPricePaise, item.quantity, item.measurementUnit, item.variantId, item.variantName, item.modifiersJson, product?.imagePath ?: "", product?.stockQuantity ?: 0.0)
        }
    }

    fun applyTicketAdjustments(sale: SaleEntity, items: List<CartItem>) {
        val settings = checkoutState.value.settings
        val subtotal = items.sumOf { it.totalPrice }
        // The expected global discount is rounded to two decimals; e.g. subtotal 250 at 10 percent
        // gives 25.00.
        val expectedGlobalDisc = if (settings.globalDiscountEnabled && settings.globalDiscountPercent > 0.0) kotlin.math.round(subtotal * settings.globalDiscountPercent / 100.0 * 100.0) / 100.0 else 0.0
        // A discount within 0.005 of that value is treated as the global discount and clears the
        // ad hoc one; e.g. 30 against an expected 25 is stored as a FLAT ad hoc discount of 30.
        if (sale.discountAmount > 0.0 && kotlin.math.abs(sale.discountAmount - expectedGlobalDisc) >= 0.005) {
            savedStateHandle["adhoc_discount_type"] = "FLAT"; savedStateHandle["adhoc_discount_value"] = sale.discountAmount
        } else clearAdhocDiscount()
        // Zero charges are stored as null so they read as unset rather than as a zero entry.
        savedStateHandle["adhoc_delivery_charge"] = if (sale.deliveryChargeAmount > 0.0) sale.deliveryChargeAmount else null
        savedStateHandle["adhoc_packing_charge"] = if (sale.packingChargeAmount > 0.0) sale.packingChargeAmount else null
    }

    /**
     * With the charge disabled and a non-blank shop id the result is 0; otherwise the saved value
     * wins over the state copy, and a negative value becomes 0.
     */
    fun getDeliveryCharge(): Double = if (!checkoutState.value.settings.deliveryChargesEnabled && checkoutState.value.settings.shopId.isNotBlank()) 0.0 else (savedStateHandle.get<Double>("adhoc_delivery_charge") ?: checkoutState.value.adHocDeliveryCharge).takeIf { !(it < 0.0) } ?: 0.0

    fun getPackingCharge(): Double = if (!checkoutState.value.settings.packingChargesEnabled && checkoutState.value.settings.shopId.isNotBlank()) 0.0 else (savedStateHandle.get<Double>("adhoc_packing_charge") ?: checkoutState.value.adHocPackingCharge).takeIf { !(it < 0.0) } ?: 0.0

    /**
     * A percent value is capped at 100 and a flat value at the subtotal; e.g. PERCENT 15 on 200
     * gives 30 and FLAT 500 on 200 gives 200, each then rounded for the shop currency code.
     */
    fun calculateDiscount(items: List<CartItem>): Double = if (checkoutState.value.discountAmount > 0.0) checkoutState.value.discountAmount else {
        val type = savedStateHandle.get<String>("adhoc_discount_type")
        val value = savedStateHandle.get<Double>("adhoc_discount_value") ?: 0.0
        if (type != null && !(value <= 0.0)) if (type == "PERCENT") CurrencyMath.roundAmount(value.coerceAtMost(100.0) / 100.0 * items.sumOf { it.totalPrice }, checkoutState.value.settings.currencyCode) else CurrencyMath.roundAmount(value.coerceAtMost(items.sumOf { it.totalPrice }), checkoutState.value.settings.currencyCode) else 0.0
    }

    /**
     * The bill for these lines under the shop's tax settings, with the discount and the delivery
     * and packing charges as they stand now.
     */
    fun billTotals(items: List<CartItem>): BillTotals {
        val settings = checkoutState.value.settings
        return CurrencyMath.computeReceiptTotals(
            items.sumOf { it.totalPrice }, calculateDiscount(items), settings.taxEnabled, settings.taxRatePercent,
            settings.taxInclusive, getDeliveryCharge(), getPackingCharge(), settings.currencyCode
        )
    }

    /**
     * The listener and the pending push are released here; other coroutines end with
     * viewModelScope.
     */
    override fun onCleared() {
        listenerRegistration?.remove()
        listenerRegistration = null
        cartSyncTimer?.cancel()
    }

    fun setSelectedStaff(staff: StaffMember?) {
        selectedStaffFlow.value = staff
        savedStateHandle["selected_staff_name"] = staff?.displayName
    }

    fun submitSale() {
        if (busyFlow.value) return
        // The snapshot is taken before launching, so later cart edits do not change the order
        // sent; the cart itself is left as is.
        val itemsSnapshot = cartItemsFlow.value; if (itemsSnapshot.isEmpty()) return
        busyFlow.value = true
        val totals = billTotals(itemsSnapshot)
        val tableLabel = customerNameFlow.value
        viewModelScope.launch {
            // A kitchen order is an open ticket: a sale held under PENDING until it is paid.
            salesRepository.createSale(itemsSnapshot, "PENDING", totals, paymentStatus = "UNPAID", tableLabel = tableLabel, status = "OPEN")
                .onSuccess { _messageFlow.emit(Resource(R.string.order_sent_to_kitchen, emptyList())) }
                .onFailure { _messageFlow.emit(RawTextLine(it.message ?: "Failed to send order.")) }
            busyFlow.value = false
        }
    }

    fun completeSale(
        paymentMode: String,
        tenderedAmount: Double? = null,
        changeDueAmount: Double? = null,
        customer: CustomerEntity? = null
    ) {
        // Checked before any validation, so a call while busy returns with no message.
        if (busyFlow.value) return
        if (paymentMode.isBlank()) {
            viewModelScope.launch { _messageFlow.emit(Resource(R.string.empty_state_title, emptyList())) }
            return
        }
        val isPayLater = paymentMode == "PAY_LATER"
        // The customer comes from the argument first, then the current selection, then a lookup of
        // the saved id in the loaded list.
        val effectiveLedgerCndata = customer ?: checkoutState.value.selectedCustomer ?: savedStateHandle.get<String>("selected_customer_id")?.let { id -> checkoutState.value.customers.find { it.id == id } }
        if (isPayLater && effectiveLedgerCndata == null) {
            viewModelScope.launch { _messageFlow.emit(RawTextLine("Customer selection required for Pay Later!")) }
            return
        }
        busyFlow.value = true
        viewModelScope.launch { _messageFlow.emit(Resource(R.string.processing_transaction, emptyList())) }
        viewModelScope.launch {
            try {
                // The cart is read when the coroutine runs, not when completeSale was called;
                // finally clears busy even if saving throws.
                CompleteSaleAction(this@PosCartViewModel, paymentMode, effectiveLedgerCndata, isPayLater, tenderedAmount, changeDueAmount).invoke(this)
            } finally {
                busyFlow.value = false
            }
        }
    }

    /** A split checkout: the cart is sold with the gathered tenders (SplitSaleCompletion). */
    suspend fun completeSale(payments: List<TenderEntry>) {
        busyFlow.value = true
        SplitSaleCompletion(this, payments, viewModelScope)()
    }

    /** Completed sales, for the screen's receipt, print and announcement. */
    val saleEvents = MutableSharedFlow<CompletedSaleEvent>(extraBufferCapacity = 1)

    /** Frees the table's live order in the shop's table_orders document (no-op without Firestore). */
    suspend fun releaseTable(shopId: String, tableName: String) {
        runCatching { receiptPrinter?.docRef(shopId)?.update("orders.$tableName", FieldValue.delete())?.await() }
    }

    /**
     * Returns null when the code ended up in the cart, otherwise the text left in the search box.
     * The lookup order is local product, smart QR creation, global catalogue import, then a
     * no-match message.
     */
    suspend fun scanBarcode(code: String): String? {
        val search = code.trim()
        if (search.isBlank()) return null
        val extracted = PaymentUtils.parseProductQr(search)
        val queryString = extracted.barcode
        val existingProduct = productRepository.findProductByName(queryString)
        if (existingProduct != null) {
            addItem(existingProduct); savedStateHandle["search_query"] = ""; _rows.tryEmit(Unit)
            return null
        }
        if (extracted.isSmartQr && extracted.name.isNotBlank()) {
            // Smart QR codes carry enough data to create the product on the spot.
            val sku = "ITEM-" + UUID.randomUUID().toString().substring(0, 8).uppercase(Locale.ROOT)
            // runCatching turns a failed save into null, which falls through to leaving the code
            // as the search query.
            runCatching { productRepository.saveProduct(null, extracted.name, sku, extracted.barcode, extracted.price, 0.0, 1.0, extracted.unit, "", extracted.category, extracted.brand, true) }.getOrNull()?.let {
                addItem(it); savedStateHandle["search_query"] = ""; _rows.tryEmit(Unit)
                return null
            }
            savedStateHandle["search_query"] = queryString
            return queryString
        }
        // If the catalogue returns nothing or the save fails, control drops to the no-match
        // message.
        masterCatalogRepository.findByBarcode(queryString)?.let { master ->
            val sku = "ITEM-" + UUID.randomUUID().toString().substring(0, 8).uppercase(Locale.ROOT)
            runCatching { productRepository.saveProduct(null, master.name, sku, master.barcode, master.mrp, 0.0, 1.0, master.measurementUnit, "", master.category, master.brand, true) }.getOrNull()?.let {
                addItem(it); savedStateHandle["search_query"] = ""; _rows.tryEmit(Unit)
                _messageFlow.emit(RawTextLine("Imported '${master.name}' from Master Catalogue (${CurrencyFormatter.formatMoney(master.mrp)})"))
                return null
            }
        }
        savedStateHandle["search_query"] = queryString; _messageFlow.emit(Resource(R.string.scan_no_exact_match, listOf(queryString)))
        return queryString
    }

    fun syncCartToServer(items: List<CartItem>) {
        // A push needs a non-blank customer name and a real shop id; otherwise the cart stays
        // local.
        val cName = customerNameFlow.value ?: return; val little = cName.trim(); if (little.isBlank()) return
        val sid = checkoutState.value.settings.shopId.trim()
        if (sid.isEmpty() || sid == "shop_demo_store") return
        // This runs under cartLock from mutateCart, but only launches a job, so the lock is held
        // briefly.
        cartSyncTimer?.cancel()
        val totals = billTotals(items)
        cartSyncTimer = viewModelScope.launch { receiptPrinter?.syncTableOrders(sid, app.remote.RemoteTableOrder(little, totals.totalAmount, items.size,
            ArrayList(items.map { app.remote.RemoteTableItem(it.productId, it.productName, it.unitPrice, it.unitPricePaise, it.quantity, it.measurementUnit, it.variantId, it.variantName, it.imagePath) }),
            android.os.Build.MODEL, checkoutState.value.selectedCustomer?.id, totals.discountAmount, totals.deliveryChargeAmount, totals.packingChargeAmount, System.currentTimeMillis())) }
    }

    /**
     * A successful scan with a null code becomes an empty string, which scanBarcode rejects by
     * returning null. Errors mentioning cancel or Continuation are not shown.
     */
    suspend fun scanFromCamera(activity: FragmentActivity): String? = barcodeScanner.scanWithRetry(activity).fold({ scanBarcode(it ?: "") }, {
        val err = it.message
        if (!err.isNullOrBlank() && !err.contains("cancel", ignoreCase = true) && !err.contains("Continuation", ignoreCase = true)) _messageFlow.emit(RawTextLine(err))
        null
    })

    /**
     * The loop ends on a scanner failure or on the first code that does not land in the cart; the
     * third success, for example, emits a count of 3.
     */
    suspend fun rapidScan(activity: FragmentActivity) {
        var count = 0
        while (true) {
            val res = barcodeScanner.scanWithRetry(activity)
            if (res.isFailure) return
            // Keep scanning only while each code lands in the cart.
            if (scanBarcode(res.getOrNull() ?: "") != null) return
            count++
            _messageFlow.emit(Resource(R.string.rapid_scan_items_added, listOf(count)))
        }
    }

    fun finalizeSale() {
        if (busyFlow.value) return
        // All inputs are captured before launching so later edits cannot change the saved ticket.
        val itemsSnapshot = cartItemsFlow.value; if (itemsSnapshot.isEmpty()) { viewModelScope.launch { _messageFlow.emit(RawTextLine("Cart is empty")) }; return }
        val custObject = checkoutState.value.selectedCustomer
        val custNameCustName = customerNameFlow.value
        val oType = orderTypeFlow.value
        val dCalc = calculateDiscount(itemsSnapshot); val delCh = getDeliveryCharge(); val packCh = getPackingCharge()
        val bTicketId = savedStateHandle.get<String>("restored_ticket_id"); val bReceiptNumber = savedStateHandle.get<String>("restored_receipt_number")
        val printedKot = savedStateHandle.get<Map<String, Double>>("printed_kot_items") ?: emptyMap()
        // Only the quantity not yet sent to the kitchen is charged.
        val chargeTargetItems = if (printedKot.isNotEmpty()) itemsSnapshot.mapNotNull { item ->
            val amountPrinted = printedKot[buildItemKey(item)] ?: if (item.variantId.isNullOrBlank() && item.variantName.isNullOrBlank() && item.modifiers.isEmpty() && item.modifiersJson.isNullOrBlank()) (printedKot[item.productId] ?: 0.0) else 0.0
            val remainingToCharge = item.quantity - amountPrinted
            // E.g. quantity 5 with 3 printed charges 2, and 5 printed drops the line; the 0.0001
            // margin absorbs floating-point residue.
            if (remainingToCharge > 0.0001) item.copy(quantity = remainingToCharge) else null
        } else itemsSnapshot
        val ticketTotals = CurrencyMath.computeReceiptTotals(
            itemsSnapshot.sumOf { it.totalPrice }, dCalc, checkoutState.value.settings.taxEnabled, checkoutState.value.settings.taxRatePercent,
            checkoutState.value.settings.taxInclusive, delCh, packCh, checkoutState.value.settings.currencyCode
        )
        busyFlow.value = true
        viewModelScope.launch {
            try {
                // The whole cart is held, with the discount and charges computed before launch.
                // The held ticket replaces the one it was restored from, if any.
                salesRepository.createSale(
                    itemsSnapshot, "PENDING", ticketTotals,
                    receiptNumber = bReceiptNumber, customerId = custObject?.id, paymentStatus = "UNPAID",
                    tableLabel = custNameCustName, replacedSaleId = bTicketId, status = "OPEN"
                ).onSuccess {
                    // The held ticket leaves the register: the next order starts with an empty cart,
                    // no table, customer or charges; resuming the table brings the ticket back.
                    mutateCart { emptyList() }
                    clearAdhocDiscount()
                    for (key in listOf("adhoc_delivery_charge", "adhoc_packing_charge", "selected_customer_id", "restored_ticket_id", "restored_receipt_number", "printed_kot_items")) savedStateHandle[key] = null
                    customerNameFlow.value = null
                }.onFailure { _messageFlow.emit(RawTextLine(it.message ?: "Failed to park ticket.")) }
            } finally {
                busyFlow.value = false
            }
        }
    }
}
