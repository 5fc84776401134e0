/*
 * Records a completed checkout. It reads the license preferences once to tell explore mode from a
 * real shop and tags telemetry with the shop id. It logs an event named for that mode with payment
 * mode, total and item count, and schedules a sync only outside explore mode.
 */
package app.repository

import kotlinx.coroutines.flow.first

class CheckoutEventJob(
    private val viewModel: SalesRepository,
    private val shopId: String,
    private val paymentMode: String,
    private val totalAmount: Double,
    private val itemCount: Int
) {
    suspend fun run() {
        // A missing preference counts as not explore.
        val isExplore = (viewModel.authRepository.licensePreferences.first()?.isExploreMode() == true)
        viewModel.telemetry.setShopId(shopId)
        val eventName = if (isExplore) {
            "explore_checkout_completed"
        } else {
            "checkout_completed"
        }
        viewModel.telemetry.logEvent(eventName, Pair("payment_mode", paymentMode),
            Pair("total_amount", totalAmount),
            Pair("item_count", itemCount)
        )
        if (!isExplore) {
            viewModel.syncScheduler.enqueueSyncNow()
        }
    }
}
