/*
 * Forwards the shop's expenses (kind 0) or purchases (any other kind) from the purchases DAO into
 * the given FlowCollector. When no shop id is set, it emits a single empty list instead.
 */
package app.repository

import kotlinx.coroutines.flow.FlowCollector

public class StringFlowCollector(
    private final val kind: Int,
    private final val sourceRepository: PurchaseRepository
) {

    public suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val shopId = sourceRepository.getShopId()
        // A blank id emits one empty list and then returns, so the DAO is never queried without a
        // shop.
        if (shopId.isBlank()) {
            collector.emit(emptyList<Any>())
        } else {
            when (kind) {
                0 -> {
                    // collect suspends for as long as the DAO flow keeps emitting, so invoke
                    // returns only when that flow ends or is cancelled.
                    sourceRepository.purchasesDao.observeExpenses(shopId).collect { expenses ->
                        collector.emit(expenses)
                    }
                }

                else -> {
                    sourceRepository.purchasesDao.observePurchases(shopId).collect { purchases ->
                        collector.emit(purchases)
                    }
                }
            }
        }
    }
}
