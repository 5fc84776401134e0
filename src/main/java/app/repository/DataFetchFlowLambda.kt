/*
 * A suspend function object that pipes a DAO flow, looked up by the given id, into the collector:
 * kind 0 streams customer ledger entries, and any other kind streams the customer record.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class DataFetchFlowLambda(
    private val kind: Int,
    private val owner: CustomerManager,
) : suspend (FlowCollector<Any?>, String) -> Unit {
    override suspend fun invoke(flow: FlowCollector<Any?>, key: String): Unit = when (kind) {
        0 -> flow.emitAll(owner.customerLedgerDao.observeByCustomerId(key))
        else -> flow.emitAll(owner.customerDao.observeById(key))
    }
}
