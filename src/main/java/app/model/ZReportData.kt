/*
 * Holds the totals for a closed shift: sales split by payment mode, dues, expenses, refunds and
 * credit collected in cash. It also holds the expected cash alongside the optional counted cash
 * and variance.
 */
package app.model

data class ZReportData(
    val shiftId: String,
    val shopName: String,
    val openedAt: Long,
    val closedAt: Long,
    val openingFloat: Double,
    val totalSales: Double,
    val cashSales: Double,
    val upiSales: Double,
    val cardSales: Double,
    val duesCredit: Double,
    val cashExpenses: Double,
    val creditCollectedCash: Double,
    val expectedCash: Double,
    val countedCash: Double?,
    val variance: Double?,
    val saleCount: Int,
    val currencyCode: String,
    val cashRefunds: Double
)
