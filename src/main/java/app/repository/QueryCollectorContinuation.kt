/*
 * Pipes every value of one product DAO flow, chosen by a selector fixed at construction, into the
 * given collector for a key.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class QueryCollectorContinuation(
    private val selector: Int,
    private val repository: ProductRepository,
) {
    // Forwards everything from the query flow picked by the selector for this key.
    suspend operator fun invoke(upstream: FlowCollector<Any?>, key: String) {
        // Any selector other than 0, 1 or 2 falls back to queryFlow, so no value is ever rejected.
        val source = when (selector) {
            0 -> repository.productDao.searchFlow(key)
            1 -> repository.productDao.filterFlow(key)
            2 -> repository.productDao.lookupFlow(key)
            else -> repository.productDao.queryFlow(key)
        }
        upstream.emitAll(source)
    }
}
