/*
 * Copies text edits into the purchase view model, with the index fixed when the watcher is built
 * deciding how. Index 0 writes supplierName and index 1 writes invoiceNumber. Any other index
 * clears the selected product once the text stops matching its name. Only afterTextChanged does
 * any work.
 */
package purchase

import android.text.Editable
import android.text.TextWatcher
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import kotlinx.coroutines.flow.update

class PurchaseSearchWatcher(val fragment: PurchaseEntryFragment, val index: Int) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        when (index) {
            0 -> {
                val purchaseEntryViewModel = fragment.viewModel
                // A null Editable is stored as an empty string.
                val strValueOf = editable?.toString() ?: ""
                purchaseEntryViewModel._uiState.update { it.copy(supplierName = strValueOf) }
            }
            1 -> {
                val purchaseEntryViewModel2 = fragment.viewModel
                val strValueOf = editable?.toString() ?: ""
                purchaseEntryViewModel2._uiState.update { it.copy(invoiceNumber = strValueOf) }
            }
            else -> {
                val purchaseEntryFragment = fragment
                val productEntity = purchaseEntryFragment.viewModel.uiState.value.selectedProduct
                // Text that still equals the selected name keeps the selection; any other text,
                // null included, clears it.
                if (productEntity != null && editable?.toString() != productEntity.name) {
                    purchaseEntryFragment.viewModel.selectProduct(null)
                }
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
    }
}
