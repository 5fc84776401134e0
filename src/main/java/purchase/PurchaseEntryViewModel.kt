/*
 * Owns the purchase entry state as a MutableStateFlow, exposed read-only as uiState. It starts
 * with cash payment, paid from drawer, the current time and no lines. The shop's active products
 * are observed and collected from creation on. The purchase number is fetched once in init and
 * filled in when it arrives, so it starts out empty. The entry screen (PurchaseEntryFragment)
 * works through `state` and the edit functions below it: a line is drafted from a picked product
 * and added with a quantity and unit cost, and savePurchase hands the purchase with its lines to
 * PurchaseRepository, which raises the stock.
 */
package purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import app.repository.ProductRepository
import app.repository.PurchaseRepository
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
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
    val products = productRepository.observeProducts().map { list -> list.filter { it.isActive } }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        emptyList()
    )

    init {
        viewModelScope.launch {
            val purchaseNumber = purchaseRepository.generatePurchaseNumber()
            _uiState.update { it.copy(purchaseNumber = purchaseNumber) }
            val suppliers = purchaseRepository.getAllSuppliers()
            entry.update {
                it.copy(purchaseNumberDisplay = purchaseNumber, supplierNames = suppliers, isInitialized = true)
            }
        }
    }

    fun selectProduct(product: ProductEntity?) {
        _uiState.update { it.copy(selectedProduct = product) }
    }

    /** What the purchase entry screen shows. Amounts are in major units. */
    data class EntryState(
        val isInitialized: Boolean = false,
        val purchaseNumberDisplay: String = "",
        val supplierNames: List<String> = emptyList(),
        val supplier: String = "",
        val invoiceNumber: String = "",
        val dateMillis: Long = System.currentTimeMillis(),
        val productResults: List<ProductEntity> = emptyList(),
        val useCustomerBalance: Boolean = false,
        val paidFromDrawer: Boolean = true,
        val selectedProductId: String? = null,
        val lineDraftName: String = "",
        val lines: List<PurchaseItemEntity> = emptyList(),
        val isSaving: Boolean = false,
    ) {
        val dateDisplay: String get() = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(dateMillis))
        val itemCountDisplay: String get() = if (lines.size == 1) "1 item" else "${lines.size} items"
        val totalQtyDisplay: String get() = "Qty ${formatQty(lines.sumOf { it.quantity })}"
        val grandTotalDisplay: String get() = CurrencyFormatter.formatMoney(lines.sumOf { it.totalCost })
    }

    private val entry = MutableStateFlow(EntryState())
    val state: MutableStateFlow<EntryState> = entry
    private var draftProduct: ProductEntity? = null

    var supplier: String
        get() = entry.value.supplier
        set(value) = entry.update { it.copy(supplier = value) }
    var invoiceNumber: String
        get() = entry.value.invoiceNumber
        set(value) = entry.update { it.copy(invoiceNumber = value) }
    var useCustomerBalance: Boolean
        get() = entry.value.useCustomerBalance
        set(value) = entry.update { it.copy(useCustomerBalance = value) }
    var paidFromDrawer: Boolean
        get() = entry.value.paidFromDrawer
        set(value) = entry.update { it.copy(paidFromDrawer = value) }
    var dateMillis: Long
        get() = entry.value.dateMillis
        set(value) = entry.update { it.copy(dateMillis = value) }

    /** Up to 20 active products whose name, sku or barcode contains [query]; a blank query lists none. */
    fun onProductSearchQueryChange(query: String) {
        val text = query.trim()
        val results = if (text.isEmpty()) emptyList() else products.value.filter {
            it.name.contains(text, true) || it.sku.contains(text, true) || it.barcode.contains(text, true)
        }.take(20)
        entry.update { it.copy(productResults = results) }
    }

    fun onProductSelected(product: ProductEntity) {
        draftProduct = product
        entry.update { it.copy(selectedProductId = product.id, lineDraftName = product.name) }
    }

    fun clearLineDraft() {
        draftProduct = null
        entry.update { it.copy(selectedProductId = null, lineDraftName = "") }
    }

    /**
     * Adds the drafted product with the typed quantity and unit cost (a comma counts as the
     * decimal point). Nothing happens without a drafted product, with a quantity that is not
     * positive or a negative cost. A product already on the list gets the quantity added and the
     * new cost.
     */
    fun addLineFromEntry(quantityText: String, costText: String) {
        val product = draftProduct ?: return
        val quantity = quantityText.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0.0 && it.isFinite() } ?: return
        val cost = costText.trim().replace(',', '.').ifEmpty { "0" }.toDoubleOrNull()?.takeIf { it >= 0.0 && it.isFinite() } ?: return
        val lines = entry.value.lines
        val existing = lines.firstOrNull { it.productId == product.id }
        val line = line(product.id, product.name, product.barcode, (existing?.quantity ?: 0.0) + quantity, cost, existing?.id)
        val updated = if (existing == null) lines + line else lines.map { if (it.productId == product.id) line else it }
        draftProduct = null
        entry.update { it.copy(lines = updated, selectedProductId = null, lineDraftName = "") }
    }

    fun updateLineQuantity(productId: String, quantity: Double) {
        entry.update { state ->
            state.copy(lines = state.lines.map {
                if (it.productId == productId) line(it.productId, it.productName, it.barcode, quantity, it.unitCost, it.id) else it
            })
        }
    }

    fun removeLine(productId: String) {
        entry.update { state -> state.copy(lines = state.lines.filterNot { it.productId == productId }) }
    }

    /**
     * Saves the purchase with its lines (PurchaseRepository raises each product's stock). Paying
     * from the customer balance saves it on credit; otherwise it is paid in the mode that the
     * Cash/UPI/Bank/Credit toggle chose (cash at first), and drawn from the drawer (an expense)
     * when paidFromDrawer is set. Saving takes the purchase number for good
     * (generatePurchaseNumberFor advances the counter). A saved purchase clears the screen for the
     * next one; a failure keeps the entry as it was.
     */
    fun savePurchase() {
        val current = entry.value
        if (current.isSaving || current.lines.isEmpty()) return
        entry.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val total = current.lines.sumOf { it.totalCost }
            val credit = current.useCustomerBalance
            val purchase = PurchaseEntity(
                id = UUID.randomUUID().toString(),
                shopId = "",
                purchaseNumber = purchaseRepository.generatePurchaseNumberFor(""),
                supplierName = current.supplier.trim(),
                invoiceNumber = current.invoiceNumber.trim().ifEmpty { null },
                purchaseDate = current.dateMillis,
                totalAmount = total,
                totalAmountPaise = (total * 100).roundToLong(),
                paymentStatus = if (credit) "CREDIT" else "PAID",
                paymentMode = if (credit) "CREDIT" else _uiState.value.paymentMode,
                itemCount = current.lines.size,
                totalQuantity = current.lines.sumOf { it.quantity },
                notes = "",
                createdAt = now,
                updatedAt = now
            )
            val result = purchaseRepository.savePurchase(purchase, ArrayList(current.lines), current.paidFromDrawer && !credit)
            if (result.isSuccess) {
                val next = purchaseRepository.generatePurchaseNumber()
                entry.update {
                    EntryState(isInitialized = true, purchaseNumberDisplay = next, supplierNames = purchaseRepository.getAllSuppliers())
                }
            } else {
                entry.update { it.copy(isSaving = false) }
            }
        }
    }

    private companion object {
        fun formatQty(value: Double): String =
            if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

        fun line(productId: String, name: String, barcode: String?, quantity: Double, unitCost: Double, id: String?): PurchaseItemEntity {
            val total = quantity * unitCost
            return PurchaseItemEntity(
                id = id ?: UUID.randomUUID().toString(),
                purchaseId = "",
                shopId = "",
                productId = productId,
                productName = name,
                barcode = barcode,
                quantity = quantity,
                unitCost = unitCost,
                unitCostPaise = (unitCost * 100).roundToLong(),
                totalCost = total,
                totalCostPaise = (total * 100).roundToLong(),
                createdAt = System.currentTimeMillis()
            )
        }
    }
}
