/*
 * Holds one snapshot of an in-progress stock audit's search, filter and counts.
 */
package app.stock

data class AuditDraftState(
    val query: String,
    val filter: LedgerFilterMode,
    val counts: Map<String, Double>,
    val stockAtCount: Map<String, Double>,
    val countedIds: Set<String>,
    val newIds: Set<String>,
    val isStale: Boolean,
)
