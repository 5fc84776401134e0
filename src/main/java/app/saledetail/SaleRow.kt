/*
 * History list entry for one sale, plus the customer name to show.
 */
package app.saledetail

import com.oblelin.datafleepos.data.local.entity.SaleEntity

data class SaleRow(val sale: SaleEntity, val customerName: String?) : SalesHistoryItem()
