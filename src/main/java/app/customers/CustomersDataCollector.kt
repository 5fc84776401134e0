/*
 * Forwards one of two view-model flows into a CustomersMessageEmitter. Mode 0 collects
 * pageRequests with emitter mode 0, and any other mode collects refreshRequests with emitter mode
 * 1. start suspends until the chosen flow completes or is cancelled.
 */
package app.customers

import com.oblelin.datafleepos.ui.customers.CustomersFragment

class CustomersDataCollector(private val fragment: CustomersFragment, private val mode: Int) {

    private suspend fun collectPageRequests() {
        fragment.viewModel.pageRequests.collect(
            CustomersMessageEmitter(fragment, 0)
        )
    }

    private suspend fun collectRefreshRequests() {
        fragment.viewModel.refreshRequests.collect(
            CustomersMessageEmitter(fragment, 1)
        )
    }

    suspend fun start() {
        if (mode == 0) {
            collectPageRequests()
        } else {
            collectRefreshRequests()
        }
    }
}
