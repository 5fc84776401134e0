/*
 * Selects a flow by id and forwards all of its values to the collector. Ids 0, 3 and 4 read sales,
 * refunds or payments for the string given as value. Id 1, id 2 and every other id follow
 * reportTimeFlow through transformLatest. Each new time cancels the running SaleSyncContinuation
 * and starts a fresh one with id 0, 1 or 3.
 */
package app.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

class SaleLookupContinuation2(
    private val id: Int,
    private val repository: SalesRepository,
) {
    public suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // Every branch casts value to String, so any other value type throws ClassCastException
        // before a flow is built.
        val flow: Flow<Any?> = when (id) {
            0 -> {
                repository.saleDao.observeSales(value as String)
            }
            1 -> {
                val merchantId = value as String
                repository.reportTimeFlow().transformLatest { time ->
                    SaleSyncContinuation(0, repository, merchantId).invoke(this, time)
                }
            }
            2 -> {
                val merchantId = value as String
                repository.reportTimeFlow().transformLatest { time ->
                    SaleSyncContinuation(1, repository, merchantId).invoke(this, time)
                }
            }
            3 -> {
                repository.saleDao.observeRefunds(value as String)
            }
            4 -> {
                repository.saleDao.observePayments(value as String)
            }
            else -> {
                val merchantId = value as String
                repository.reportTimeFlow().transformLatest { time ->
                    SaleSyncContinuation(3, repository, merchantId).invoke(this, time)
                }
            }
        }
        collector.emitAll(flow)
    }
}
