/*
 * Receives the item chosen in a customer dialog, casts it to CustomerEntity and records its id in
 * the POS view model's saved state under selected_customer_id. The dialog is dismissed before any
 * checkout starts. When showPayLater is set, checkout then runs as PAY_LATER for that customer.
 */
package app.pos.ui

import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.ui.pos.PosFragment

/**
 * Handles a customer picked in the customer dialog: stores the selection, closes the
 * dialog and, when [showPayLater] is set, starts a pay-later sale for that customer.
 */
internal class CustomerPickHandler(
    private val fragment: PosFragment,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val showPayLater: Boolean,
) : CustomerSelectListener {
    override fun invoke(item: Any?): Any? {
        // Any other item type throws ClassCastException.
        val customer = item as CustomerEntity
        val fragmentViewModel = fragment.viewModel
        val vm = fragmentViewModel
        vm.savedStateHandle["selected_customer_id"] = customer.id
        dialog.dismiss()
        if (showPayLater) {
            val payLaterFragment = fragment
            val payLaterViewModel = payLaterFragment.viewModel
            payLaterViewModel.completeSale("PAY_LATER", customer = customer)
        }
        return Unit
    }
}
