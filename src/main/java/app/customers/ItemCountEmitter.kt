/*
 * Emits count into a view model flow chosen by type: 0 targets CustomerLedgerViewModel page
 * requests and anything else targets ExpenseViewModel refresh events; receiver must match, or the
 * cast throws.
 */
package app.customers

import app.expense.viewmodel.ExpenseViewModel

class ItemCountEmitter(
    private val type: Int,
    private val count: Int,
    private val receiver: Any,
) {

    suspend fun run() {
        when (type) {
            0 -> (receiver as CustomerLedgerViewModel)._pageRequests.emit(count)
            else -> (receiver as ExpenseViewModel)._refreshEvents.emit(Unit)
        }
    }
}
