/*
 * Builds the sales history screen state from all sales, a map from customer id to name, and the
 * settings. Today's totals cover every active sale since the start of today and ignore the search
 * and tender filter. The list uses only sales that pass both. Those sales are grouped by start of
 * day, ordered newest day first, and flattened into a header per day, followed by one row per
 * sale when that day is expanded.
 */
package app.saledetail

import app.repository.PhoneParser
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.util.CompareUtil
import app.saledetail.SaleFilter as BackoffState

class SalesHistoryLoader(private val viewModel: SaleDetailViewModel) :
    suspend (Pair<List<SaleEntity>, Map<String, String>>, SettingsEntity, Set<Long>, String, BackoffState) -> SalesHistoryUiState {
    /**
     * expandedDays must hold day-start keys as CompareUtil.startOfDay makes them; any other value
     * never matches, so that day stays collapsed.
     */
    override suspend fun invoke(allData: Pair<List<SaleEntity>, Map<String, String>>, settings: SettingsEntity, expandedDays: Set<Long>, query: String, method: BackoffState): SalesHistoryUiState {
        val allSales = allData.first
        val customerMap = allData.second
        val todayStart = CompareUtil.startOfDay(System.currentTimeMillis())
        val totalSalesCount = allSales.size
        // Only sales created today that CompareUtil.isActiveSale accepts count toward today's
        // figures.
        val activeSalesToday: List<SaleEntity> = allSales.filter { it.createdAt >= todayStart }.filter { CompareUtil.isActiveSale(it) }
        val todayTotal: Double = activeSalesToday.sumOf { sale: SaleEntity -> sale.totalAmount }
        val todaySalesCount = activeSalesToday.size
        val todayCash = activeSalesToday.filter { true == it.paymentMode.equals("CASH", ignoreCase = true) }.sumOf { sale: SaleEntity -> sale.totalAmount }
        // Both UPI_QR and UPI modes count as UPI, compared without regard to case.
        val todayUpi = activeSalesToday.filter { true == (it.paymentMode.equals("UPI_QR", ignoreCase = true) || it.paymentMode.equals("UPI", ignoreCase = true)) }.sumOf { sale: SaleEntity -> sale.totalAmount }
        val todayCard = activeSalesToday.filter { true == it.paymentMode.equals("CARD", ignoreCase = true) }.sumOf { sale: SaleEntity -> sale.totalAmount }
        val todaySplit = activeSalesToday.filter { true == it.paymentMode.equals("SPLIT", ignoreCase = true) }.sumOf { sale: SaleEntity -> sale.totalAmount }
        // Credit is keyed on payment status, not mode, so an unpaid cash sale adds to both
        // todayCash and todayCredit.
        val todayCredit = activeSalesToday.filter { true == it.paymentStatus.equals("UNPAID", ignoreCase = true) }.sumOf { sale: SaleEntity -> sale.totalAmount }
        val filteredSales = allSales.filter { sale ->
            val custId = sale.customerId
            // The name comes from the customer map when the id is found there; otherwise
            // PhoneParser.extractName reads it from the note. The same lookup is repeated when
            // rows are built.
            var custName: String? = if (custId != null) customerMap[custId] else null
            if (custName == null) {
                custName = PhoneParser.extractName(sale.note)
            }
            // A blank query matches every sale. Otherwise the query must appear in the receipt
            // number or the customer name, ignoring case, so "ann" finds "Joanna".
            val matchesQuery = query.isBlank() || sale.receiptNumber.contains(query, ignoreCase = true) || (custName != null && (custName as CharSequence).contains(query, ignoreCase = true))
            val matchesFilter = when (method) {
                BackoffState.ALL -> true
                BackoffState.CASH -> true == sale.paymentMode.equals("CASH", ignoreCase = true)
                BackoffState.UPI -> true == (sale.paymentMode.equals("UPI_QR", ignoreCase = true) || sale.paymentMode.equals("UPI", ignoreCase = true))
                BackoffState.CARD -> true == sale.paymentMode.equals("CARD", ignoreCase = true)
                BackoffState.SPLIT -> true == sale.paymentMode.equals("SPLIT", ignoreCase = true)
                BackoffState.CREDIT -> true == sale.paymentStatus.equals("UNPAID", ignoreCase = true)
                // Pending tests sync status, while every other filter tests payment mode or
                // payment status.
                BackoffState.PENDING -> true == sale.syncStatus.equals("PENDING", ignoreCase = true)
            }
            matchesQuery && matchesFilter
        }
        // Today's day key is read again for the grouping step
        val groupTodayStart = CompareUtil.startOfDay(System.currentTimeMillis())
        val groupedMap = LinkedHashMap<Long, MutableList<SaleEntity>>()
        for (sale in filteredSales) {
            val dayStart = CompareUtil.startOfDay(sale.createdAt)
            groupedMap.getOrPut(dayStart) { mutableListOf() }.add(sale)
        }
        // Copying into the TreeMap drops insertion order, so day order comes only from
        // the comparator, newest day first.
        val sortedMap = java.util.TreeMap<Long, List<SaleEntity>>(reverseOrder())
        sortedMap.putAll(groupedMap)
        val listItems = ArrayList<SalesHistoryItem>()
        for ((dayStart, salesOfDay) in sortedMap.entries) {
            // Today's group is always expanded; older days open only if listed in expandedDays.
            // With 3 sales today and 2 yesterday collapsed, the list holds 4 + 1 = 5 items.
            val isExpanded = dayStart == groupTodayStart || expandedDays.contains(dayStart)
            val dayItems = buildList<SalesHistoryItem> {
                // The header keeps the whole day's sales even when it is collapsed and no rows
                // follow.
                add(DayHeader(dayStart, salesOfDay, isExpanded))
                if (isExpanded) {
                    for (sale in salesOfDay) {
                        val custId = sale.customerId
                        var custName: String? = if (custId != null) customerMap[custId] else null
                        if (custName == null) {
                            custName = PhoneParser.extractName(sale.note)
                        }
                        add(SaleRow(sale, custName))
                    }
                }
            }
            listItems.addAll(dayItems)
        }
        // saleCount counts every loaded sale before search and filtering, not the rows shown.
        return SalesHistoryUiState(
            items = listItems,
            saleCount = totalSalesCount,
            todayTotal = todayTotal,
            todayCount = todaySalesCount,
            todayCash = todayCash,
            todayUpi = todayUpi,
            todayCard = todayCard,
            todaySplit = todaySplit,
            todayCredit = todayCredit,
            currencyCode = settings.currencyCode,
            country = settings.country,
            isPremium = viewModel.isRefreshing.value
        )
    }
}
