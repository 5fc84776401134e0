/*
 * A coroutine body run in the stock audit view model's scope from the audit dialogs
 * (StockAuditDialogClickListener): selector 2 marks every listed product as a verified match, 0
 * applies the counted quantities to stock.
 */
package app.stock

import kotlinx.coroutines.CoroutineScope

class StockAuditViewModelCoroutine(
    private val viewModel: StockAuditViewModel,
    private val selector: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (selector) {
            2 -> viewModel.verifyMatches()
            else -> viewModel.applyStockAudit()
        }
    }
}
