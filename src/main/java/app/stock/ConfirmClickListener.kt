/*
 * Dialog confirm handler that launches a product duplication in the view model's scope. Index 0
 * duplicates as a favorite, and any other index duplicates as non-favorite. Because it launches in
 * viewModelScope, the work continues after the dialog closes, until the view model is cleared.
 */
package app.stock

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.launch

class ConfirmClickListener(private val fragment: ProductEditFragment, private val product: ProductEntity, private val index: Int) : DialogInterface.OnClickListener {

    /**
     * The dialog and which arguments are ignored; only the index fixed at construction decides the
     * favorite flag.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (index) {
            0 -> fragment.viewModel.viewModelScope.launch { fragment.viewModel.duplicateProduct(product, favorite = true) }
            else -> fragment.viewModel.viewModelScope.launch { fragment.viewModel.duplicateProduct(product, favorite = false) }
        }
    }
}
