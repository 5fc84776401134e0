/*
 * Routes one collected key into one of several DAO flows chosen by an integer code, casting the
 * untyped first and second values to whatever that branch needs. Code 0 streams a customer ledger
 * and codes 3 and above stream print jobs, both keyed by key and second. Codes 1 and 2 stream a
 * shop's products through queryProducts.
 */
package app.repository

import app.menu.PaymentUtils
import app.printer.PrinterSessionManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Forwards the DAO flow selected by [operation] for each collected key into the collector.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class DatabaseOperation(
    private val operation: Int,
    private val first: Any,
    private val second: Any
) {

    /**
     * A first, second or key of the wrong type for the chosen branch makes its cast throw, and so
     * does a null key.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun run(collector: FlowCollector<Any?>, key: Any?) {
        when (operation) {
            0 -> collector.emitAll(
                (first as CustomerListRepository).customerLedgerDao
                    .observeLedger(key as String, second as String)
            )
            // Here key is the shop id and each business type emitted by first becomes the query
            // text; flatMapLatest cancels the earlier product query as soon as a new value
            // arrives.
            1 -> collector.emitAll((first as Flow<String>).flatMapLatest { businessType ->
                queryProducts(second as ProductRepository, key as String, businessType)
            })
            // Here second is the shop id and key is the search text, so "  tea " is searched as
            // "tea".
            2 -> collector.emitAll(
                queryProducts(
                    first as ProductRepository,
                    second as String,
                    key as String
                )
            )
            else -> collector.emitAll(
                (first as PrinterSessionManager).printJobDao.observeJobs(
                    key as String,
                    second as String
                )
            )
        }
    }

    private fun queryProducts(
        repository: ProductRepository,
        shopId: String,
        rawQuery: String
    ): Flow<List<ProductEntity>> {
        val normalized = rawQuery.trim()
        // Empty or whitespace-only text lists every product of the shop; any other text is passed
        // to search both trimmed and as the pattern built from it.
        return if (normalized.isBlank()) repository.productDao.observeAll(shopId)
        else repository.productDao.search(shopId, normalized, PaymentUtils.buildSearchQuery(normalized))
    }
}
