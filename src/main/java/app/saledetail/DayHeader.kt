/*
 * History list entry for one day: its sales and whether it is expanded.
 */
package app.saledetail

import com.oblelin.datafleepos.data.local.entity.SaleEntity

data class DayHeader(val dayStart: Long, val sales: List<SaleEntity>, val expanded: Boolean) : SalesHistoryItem()
