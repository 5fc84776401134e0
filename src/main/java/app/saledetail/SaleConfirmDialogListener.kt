/*
 * Runs the confirmed action from a sale's delete or refund dialog, passing the sale id to the view
 * model or the fragment.
 */
package app.saledetail

import android.content.DialogInterface
import app.model.SaleDetail
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment

class SaleConfirmDialogListener(private val fragment: SaleDetailFragment, private val sale: SaleDetail, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only mode 0 deletes; every other mode, including 1, refunds.
        when (mode) {
            0 -> { // Delete
                fragment.viewModel.deleteSale(sale.sale.id, ToastCallback(fragment, 0))
            }
            else -> { // Refund
                fragment.submitRefund(sale.sale.id, null)
            }
        }
    }
}
