/*
 * Picks one of two sale DAO flows for a fixed date range and a key given on each call, then
 * forwards all of that flow's values to the collector.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Forwards the sale DAO flow selected by [operation] for the date range and the collected key.
 */
class SalesQuery(
    private val operation: Int,
    private val repository: SalesRepository,
    private val fromDate: Long,
    private val toDate: Long
) {

    suspend fun run(collector: FlowCollector<Any?>, key: String) {
        // Code 0 selects the products sold in the range and any other code the quantity sold. The
        // key (the shop id) sits between the two dates in the call.
        val source = when (operation) {
            0 -> repository.saleDao.observeProductSales(fromDate, key, toDate)
            else -> repository.saleDao.observeSaleItemsInRange(fromDate, key, toDate)
        }
        collector.emitAll(source)
    }
}
