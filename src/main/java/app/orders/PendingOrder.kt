/*
 * Bundles one sale with its items, product image strings keyed by string, an optional customer, a
 * repeat-order count, and optional phone and name fields that default to null.
 */
package app.orders

import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity

data class PendingOrder(
    val sale: SaleEntity,
    val items: List<SaleItemEntity>,
    val productImages: Map<String, String>,
    val customer: CustomerEntity?,
    val repeatOrderCount: Int,
    val customerPhone: String? = null,
    val customerName: String? = null,
)
