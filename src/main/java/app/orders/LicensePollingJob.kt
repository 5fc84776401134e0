/*
 * Repeats the view model's stale-sale purge once a minute while the given scope is active. The
 * purge passes a twelve-hour window in milliseconds and swallows any failure.
 */
package app.orders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class LicensePollingJob(
    private val viewModel: OrdersViewModel,
) {
    suspend fun pollLicense(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(60 * 1000L)
            viewModel.startPeriodicCheck()
        }
    }

    suspend fun purgeStaleSales() {
        kotlin.runCatching { viewModel.salesRepository.purgeStaleSales(12 * 60 * 60 * 1000L) }
    }
}
