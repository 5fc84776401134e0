/*
 * Cloud sync health shown by the dashboard's sync dot and status sheet, as SyncStatusCalculator
 * derives it: syncing, offline, failed items, lost items (needs attention), pending items, else
 * synced. The order is the dot colour order DashboardBinder reads by ordinal.
 */
package app.dashboard

enum class ConflictDialogState {
    SYNCED,
    SYNCING,
    PENDING,
    OFFLINE,
    FAILED,
    NEEDS_ATTENTION,
}
