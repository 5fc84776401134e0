/*
 * The outcome of a ledger write (adding a customer, deleting selected customers) that the customers
 * screens watch through CustomerLedgerViewModel.operationState; they reset it to Idle once handled.
 */
package app.customers

sealed class LedgerOperationState {
    object Idle : LedgerOperationState()
    object Success : LedgerOperationState()
    data class Error(val message: String) : LedgerOperationState()
}
