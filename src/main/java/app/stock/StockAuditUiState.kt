/*
 * Immutable snapshot of the stock audit screen: item list and counts, progress, active filter and
 * search text, net deltas, and pending-change and draft flags.
 */
package app.stock

data class StockAuditUiState(
    val items: List<StockAuditItemUiModel>,
    val totalCount: Int,
    val countedCount: Int,
    val remainingCount: Int,
    val discrepancyCount: Int,
    val newItemCount: Int,
    val progressPercent: Int,
    val selectedFilter: LedgerFilterMode,
    val searchQuery: String,
    val totalNetDelta: Double,
    val totalNetValueDelta: Double,
    val allDiscrepancyItems: List<Any>,
    val hasPendingChanges: Boolean,
    val isDraftStale: Boolean
) {
    /** The rows the list shows and the selected filter, as the audit screen reads them. */
    val visibleItems get() = items
    val filter get() = selectedFilter
}
