/*
 * The item-status callback of the pending-order lists: a chosen status for one item of an order goes
 * to the orders view model of the host, kind 2 for the orders screen and kind 3 for the QR orders
 * sheet.
 */
package app.ui.callbacks

import app.orders.PendingOrder
import app.orders.QrOrdersBottomSheet
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.ui.orders.OrdersFragment

class LambdaAdapter(
    private val host: Any,
    private val kind: Int,
) : (PendingOrder, SaleItemEntity, String) -> Unit {
    override fun invoke(order: PendingOrder, item: SaleItemEntity, status: String) {
        val viewModel = when (kind) {
            2 -> (host as OrdersFragment).viewModel
            else -> (host as QrOrdersBottomSheet).viewModel
        }
        viewModel.updateItemStatus(order, item, status)
    }
}
