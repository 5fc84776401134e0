/*
 * Snapshot of update thresholds, an optional emergency message and read timestamps.
 */
package app.update

data class CachedUpdateConfig(
    val minRequiredVersionCode: Long,
    val latestVersionCode: Long,
    val emergencyMessage: String?,
    val minRequiredEnforceAt: Long?,
    val firstReadAt: Long
)
