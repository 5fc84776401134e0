/*
 * Immutable snapshot of one day's sales report for the screen: headline totals, amounts and
 * percentage shares per payment mode, and the day's sales list.
 */
package reports

import com.oblelin.datafleepos.data.local.entity.SaleEntity

data class DailySalesUiState(
    val dateLabel: String,
    val selectedDayMillis: Long,
    val totalAmount: Double,
    val billsCount: Int,
    val avgAmount: Double,
    val itemsSold: Double,

    val cashTotal: Double,
    val cashPct: Double,

    val upiTotal: Double,
    val upiPct: Double,

    val creditTotal: Double,
    val creditPct: Double,

    val sales: List<SaleEntity>
)
