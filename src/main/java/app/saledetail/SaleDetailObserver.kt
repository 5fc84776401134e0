/*
 * Chooses one repository flow by mode and hands each emission to a SaleDetailRefresher;
 * collectLatest cancels an unfinished refresh as soon as a newer value arrives.
 */
package app.saledetail

import kotlinx.coroutines.flow.collectLatest

class SaleDetailObserver(
    private val mode: Int,
    private val viewModel: SalesHistoryViewModel
) {
    suspend fun observe() {
        // mode 0 follows the settings repository, any other mode the customer ledger repository
        val flow = when (mode) {
            0 -> viewModel.settingsRepository.observeSettings()
            else -> viewModel.customerLedgerRepository.observeLedger()
        }
        flow.collectLatest(SaleDetailRefresher(viewModel, mode))
    }
}
