/*
 * Dispatches a three-argument callback to one of several behaviours chosen by kind, casting the
 * stored receiver and the arguments to the types that branch expects. Kinds 2 and 3 forward an
 * order item status change to a view model. Kind 4, the support-request detail sheet, now stands
 * in MySupportRequestsFragment.openRequestDetail. Any kind outside 0 to 3 passes the first argument
 * on as a Throwable.
 */
package jf

import app.dispatch.DispatchingFunction
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import app.orders.PendingOrder
import app.orders.QrOrdersBottomSheet

class b_2(
    val receiver: Any?,
    val kind: Int
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * This constructor ignores its second argument and always selects kind 0.
     */
    constructor(mutex: d_2, continuation: c_2) : this(mutex, 0)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val mutex = receiver as d_2
                d_2.s.set(mutex, null)
                mutex.c(null)
            }
            1 -> (receiver as i_2).f()
            2 -> (receiver as OrdersFragment).viewModel.updateItemStatus(p1 as PendingOrder, p2 as SaleItemEntity, p3 as String)
            3 -> (receiver as QrOrdersBottomSheet).viewModel.updateItemStatus(p1 as PendingOrder, p2 as SaleItemEntity, p3 as String)
            else -> (receiver as DispatchingFunction).invoke(p1 as Throwable)
        }
    }
}
