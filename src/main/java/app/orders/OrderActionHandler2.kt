/*
 * Handles an order action for the host bottom sheet, chosen by kind. Kind 0 acts on the order's
 * status, 1 confirms before rejecting, and 2 launches PosSuspendTask. Any other kind acts only on
 * COMPLETED orders. The host supplies the context, view model, dismiss and orderAdapter used here.
 */
package app.orders

import androidx.lifecycle.lifecycleScope
import app.auth.DialogClickListener2
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class OrderActionHandler2(
    private val host: QrOrdersBottomSheet,
    private val kind: Int
) : (PendingOrder) -> Unit {
    override fun invoke(order: PendingOrder) {
        when (kind) {
            0 -> {
                // A completed order closes the sheet first and is then handed to the host's
                // orderAdapter, if one is set. Other statuses go to the view model.
                if (order.sale.status == "COMPLETED") {
                    host.dismiss()
                    host.orderAdapter?.invoke(order)
                } else {
                    host.viewModel.advanceOrder(order)
                }
            }
            1 -> {
                val builder = MaterialAlertDialogBuilder(host.requireContext())
                builder.setTitle(R.string.orders_reject_confirm)
                val msg =
                    host.getString(
                        R.string.orders_reject_confirm_msg,
                        order.sale.receiptNumber
                    )
                builder.setMessage(msg)
                // Cancel has no listener, so the rejection runs only from the positive button.
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.setPositiveButton(R.string.orders_reject, DialogClickListener2(7, host, order))
                builder.show()
            }
            2 -> {
                // Tied to the sheet's view lifecycle, so the coroutine is cancelled when that view
                // is destroyed.
                host.viewLifecycleOwner.lifecycleScope.launch(
                    block = PosSuspendTask(
                        1,
                        null,
                        host,
                        order
                    )
                )
            }
            else -> {
                if (order.sale.status == "COMPLETED") {
                    host.dismiss()
                    host.orderAdapter?.invoke(order)
                }
            }
        }
    }
}
