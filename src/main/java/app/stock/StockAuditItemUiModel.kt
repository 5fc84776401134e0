/*
 * Row model for stock auditing that pairs a product with its physical count, variance and count
 * status flags.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

data class StockAuditItemUiModel(val product: ProductEntity, val physicalCount: Double, val variance: Double, val isCounted: Boolean, val isNewItem: Boolean) {
    /** The row's product id, as the row's view holder reports it. */
    val productId get() = product.id
}
