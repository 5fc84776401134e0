/*
 * Assigns a picked customer to a sale when a dialog choice is clicked, and reports the outcome
 * with a toast.
 */
package app.saledetail

import android.content.DialogInterface
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment

class CustomerPickDialogListener(private val isLocked: Boolean, private val isReadOnly: Boolean, private val fragment: SaleDetailFragment, private val saleId: String, private val customer: CustomerEntity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Credit conversion needs which equal to 1 and neither flag set, so a locked or read-only
        // sale only changes its customer.
        val shouldConvertToCredit = !isLocked && !isReadOnly && which == 1
        fragment.viewModel.updateSaleCustomer(saleId, customer.id, shouldConvertToCredit, ToastCallback(fragment, 3))
    }
}
