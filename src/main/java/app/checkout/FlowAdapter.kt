/*
 * The orders screen's pending-order stream (OrdersViewModel.pendingOrders builds it as kind 5): each
 * order of the emitted list (the shop's open orders, as SaleDao.observeSalesUpdatedSince selects
 * them) is given its items, its products' images, its customer and how many other completed sales
 * that customer has.
 */
package app.checkout

import app.orders.OrdersViewModel
import app.orders.PendingOrder
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlowAdapter(
    private val source: Flow<List<SaleEntity>>,
    private val viewModel: OrdersViewModel,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Flow<List<PendingOrder>> {

    override suspend fun collect(collector: FlowCollector<List<PendingOrder>>) {
        source.collect { sales -> collector.emit(sales.map { toPendingOrder(it) }) }
    }

    private suspend fun toPendingOrder(sale: SaleEntity): PendingOrder {
        val repo = viewModel.salesRepository
        val items = repo.getSaleItems(sale.id)
        // A product on several lines is looked up once; products without a picture are left out.
        val images = repo.getProductsByIds(sale.shopId, items.map { it.productId }.distinct())
            .mapNotNull { p -> (p.imageUrl ?: p.imagePath).takeIf { it.isNotBlank() }?.let { p.id to it } }
            .toMap()
        val customerId = sale.customerId
        val customer = if (customerId.isNullOrBlank()) null else repo.database.customerDao().getCustomer(customerId)
        val repeat = if (customerId.isNullOrBlank()) 0 else repo.getSalesForCustomer(customerId).count { it.id != sale.id && it.status == "COMPLETED" }
        return PendingOrder(sale, items, images, customer, repeat, customer?.phone, customer?.name)
    }
}
