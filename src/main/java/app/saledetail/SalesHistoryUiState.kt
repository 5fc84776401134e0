/*
 * Snapshot of the history screen: list rows, total sale count, today's totals by tender, and
 * settings values.
 */
package app.saledetail

data class SalesHistoryUiState(val items: List<SalesHistoryItem>, val saleCount: Int, val todayTotal: Double, val todayCount: Int, val todayCash: Double, val todayUpi: Double, val todayCard: Double, val todaySplit: Double, val todayCredit: Double, val currencyCode: String, val country: String, val isPremium: Boolean)
