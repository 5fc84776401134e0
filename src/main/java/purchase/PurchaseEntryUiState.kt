/*
 * Holds the whole purchase entry screen state as one immutable value. It changes through copy on
 * the view model's _uiState, and the binder redraws the screen from it.
 */
package purchase

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity

data class PurchaseEntryUiState(
    val purchaseNumber: String,
    val supplierName: String,
    val invoiceNumber: String,
    val purchaseDate: Long,
    val paymentMode: String,
    val paidFromDrawer: Boolean,
    val selectedProduct: ProductEntity?,
    val items: List<PurchaseItemEntity>,
    val notes: String,
    val isSaving: Boolean,
    val saveSuccess: Boolean,
    val errorMessage: String?
)
