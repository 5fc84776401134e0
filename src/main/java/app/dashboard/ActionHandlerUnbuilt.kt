/*
 * OUT OF THE BUILD (README names it): kinds 2, 3, 4 and 6 of ActionHandler.invoke's when (kind),
 * moved verbatim. No file builds ActionHandler with these kinds (only PurchaseEntryClickListener
 * builds kind 5), and they name members the tree does not hold (CategoryToggleTask,
 * ProductListViewModel.selectedProductIds/selectionMode, ProductEntity.currentStock,
 * dialogs.AlertDialogBuilder, alerts.AlertDialogParams); the built class throws for them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.dashboard

import alerts.AlertDialogParams
import androidx.lifecycle.lifecycleScope
import app.auth.DialogClickListener2
import app.pos.ui.CategoryManagementSheet
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import dialogs.AlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ActionHandlerUnbuilt(val receiver: Any, val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(obj: Any?, obj1: Any?): Any? {
        when (this.kind) {
            2 -> {
                val sheet = this.receiver as CategoryManagementSheet
                val category = obj as CategoryEntity
                val checked = obj1 as Boolean
                // The update runs on the IO dispatcher in the view's lifecycle scope, so it is
                // cancelled once the sheet's view is destroyed.
                sheet.viewLifecycleOwner.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = CategoryToggleTask(checked, sheet, category)
                )
                return Unit
            }
            3 -> {
                val fragment = this.receiver as ProductListFragment
                val product = obj as ProductEntity
                val selected = obj1 as Boolean
                val viewModel = fragment.viewModel
                val productId = product.id
                val selection = viewModel.selectedProductIds
                // A true flag adds the product id to the selection and a false flag removes it,
                // replacing the value so observers of the state see a new collection.
                selection.value = if (selected) selection.value + productId else selection.value - productId
                // Clearing the last selected item also leaves selection mode.
                if (selection.value.isEmpty()) {
                    viewModel.selectionMode.value = false
                }
                return Unit
            }
            4 -> {
                val fragment = this.receiver as StockAuditFragment
                val product = obj as ProductEntity
                val countedQuantity = obj1 as Double
                // The stock level at the moment of counting is passed along with the counted
                // quantity, so the view model receives both figures.
                fragment.viewModel.recordCount(product.id, countedQuantity, product.currentStock)
                return Unit
            }
            6 -> {
                val mySupportRequestsFragment = this.receiver as MySupportRequestsFragment
                val item = obj as Map<*, *>
                val ticketId = obj1 as String
                val alertDialogBuilder = AlertDialogBuilder(mySupportRequestsFragment.requireContext())
                val params = alertDialogBuilder.params as AlertDialogParams
                params.title = "Archive Support Ticket"
                // The dialog text shows the id passed as the second argument, while the whole item
                // map goes to the positive button's listener.
                params.message = "Are you sure you want to hide $ticketId from your active support list?"
                alertDialogBuilder.setPositiveButton("Archive", DialogClickListener2(16, mySupportRequestsFragment, item))
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, null)
                alertDialogBuilder.show()
                return Unit
            }
            else -> throw IllegalStateException("kind $kind is in ActionHandler.kt")
        }
    }
}
