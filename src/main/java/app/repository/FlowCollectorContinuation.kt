/*
 * For each String key, forwards every emission of one category DAO query to the collector.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Switches the collector to the DAO query chosen by [kind] for each emitted key.
 */
class FlowCollectorContinuation(
    val owner: CategoryRepository,
    val kind: Int,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val repo = owner
        val params = value as String
        // Kind 0 queries by id and 1 by parent id, and any other kind queries by name.
        when (kind) {
            // emitAll keeps forwarding until the DAO flow completes.
            0 -> collector.emitAll(repo.categoryDao.observeById(params))
            1 -> collector.emitAll(repo.categoryDao.observeByParentId(params))
            else -> collector.emitAll(repo.categoryDao.observeByName(params))
        }
    }
}
