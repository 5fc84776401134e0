/*
 * Moves the open cart to another table: the cart now belongs to the new table's name and is
 * pushed again under it. The busy flag that the caller set is released at the end.
 */
package app.pos.ui

import app.model.CartItem
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class SwitchTableAction(
    private val viewModel: PosCartViewModel,
    private val newTable: String,
    private val items: List<*>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.customerNameFlow.value = newTable
            viewModel.syncCartToServer(items.filterIsInstance<CartItem>())
        } finally {
            viewModel.busyFlow.value = false
        }
    }
}
