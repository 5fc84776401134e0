/*
 * Dispatches on id to build a report flow for one merchant. Ids 0, 1 and any other id treat value
 * as a time and read sales, refunds or payments in a window starting twelve hours earlier. Refunds
 * and payments pass through ReportRowsCollector with a flag instead of being emitted directly. Id
 * 2 treats value as a sale key and merges four per-sale sources.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

class SaleSyncContinuation(
    private val id: Int,
    private val repository: SalesRepository,
    private val merchantId: String,
) {
    public suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (id) {
            0 -> {
                // Query window starts 12 hours before the emitted time, clamped at zero
                val since = ((value as Number).toLong() - 12L * 60L * 60L * 1000L).let { if (it < 0L) 0L else it }
                collector.emitAll(repository.saleDao.observeSalesSince(since, merchantId))
            }
            1 -> {
                // This is the same clamped window, e.g. a time of 3,600,000 minus 43,200,000 is
                // negative, so since becomes 0.
                val since = ((value as Number).toLong() - 12L * 60L * 60L * 1000L).let { if (it < 0L) 0L else it }
                // The rows go through ReportRowsCollector with since and flag 0. The payments
                // branch passes flag 1 instead.
                repository.saleDao.observeRefundsSince(since, merchantId).collect(ReportRowsCollector(collector, since, 0))
            }
            2 -> {
                // combine waits until all four sources have emitted once, then emits again
                // whenever any one of them changes.
                val key = value as String
                collector.emitAll(
                    combine(repository.saleDao.observeSale(key, merchantId), repository.productDao.observeForSale(key, merchantId), repository.salePaymentDao.observeForSale(key, merchantId), SaleCustomerLookup(repository, key)),
                )
            }
            else -> {
                val since = ((value as Number).toLong() - 12L * 60L * 60L * 1000L).let { if (it < 0L) 0L else it }
                repository.saleDao.observePaymentsSince(since, merchantId).collect(ReportRowsCollector(collector, since, 1))
            }
        }
    }
}
