/*
 * The orders screen's two coroutine bodies that OrderStateCollector hands on, chosen by kind (the
 * Kotlin form of OrdersScreenUpdateLambda's variants 0 and 1). Kind 0 draws one Quadruple (orders,
 * QR-ordering flag, pro flag, processing ids) into the adapter and the header views. Kind 1 runs,
 * in the given scope, the state collector (OrderStateCollector case 0) and the toasts of the view
 * model's update events.
 */
package app.orders

import android.view.View
import android.widget.TextView
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NoOpErrorHandler(
    private val fragment: OrdersFragment,
    private val ordersNewBadge: TextView,
    private val ordersWaitingCount: TextView,
    private val emptyTitle: TextView,
    private val emptyText: TextView,
    private val caughtUpContainer: View,
    private val ordersHeader: TextView,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) {
        if (kind == 0) {
            render(value as Quadruple<*, *, *, *>)
            return
        }
        val scope = value as CoroutineScope
        scope.launch {
            OrderStateCollector(fragment, ordersNewBadge, ordersWaitingCount, emptyTitle, emptyText, caughtUpContainer, ordersHeader, 0).execute()
        }
        scope.launch { DialogClickHandler(fragment).setupUpdateEvents() }
    }

    private fun render(state: Quadruple<*, *, *, *>) {
        @Suppress("UNCHECKED_CAST")
        val list = state.first as List<PendingOrder>
        val qrOrderingEnabled = state.second as Boolean
        val hasPro = state.third as Boolean
        @Suppress("UNCHECKED_CAST")
        val selection = state.fourth as Set<String>
        fragment.ordersAdapter.submitOrders(list, selection)
        if (list.isNotEmpty()) {
            ordersNewBadge.text = fragment.getString(R.string.orders_new_count, list.size)
            ordersNewBadge.visibility = View.VISIBLE
        } else {
            ordersNewBadge.visibility = View.GONE
        }
        ordersWaitingCount.text = if (list.isEmpty()) fragment.getString(R.string.orders_none_waiting)
        else fragment.resources.getQuantityString(R.plurals.orders_waiting, list.size, list.size)
        // With QR ordering off, or with pro, the caught-up texts show (only when no order waits);
        // with QR ordering on and no pro, the pro-required texts always show.
        if (!qrOrderingEnabled || hasPro) {
            emptyTitle.setText(R.string.orders_all_caught_up)
            emptyText.setText(R.string.orders_all_caught_up_subtitle)
            caughtUpContainer.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        } else {
            emptyTitle.text = fragment.getString(R.string.qr_order_pro_required_title)
            emptyText.text = fragment.getString(R.string.qr_order_pro_required_message)
            caughtUpContainer.visibility = View.VISIBLE
        }
        ordersHeader.text = fragment.getString(R.string.orders_title)
    }
}
