/*
 * Holds the remote version thresholds and optional emergency message.
 */
package app.remote

data class AppSystemConfig(
    val minRequiredVersionCode: Long,
    val latestVersionCode: Long,
    val emergencyMessage: String?,
    val minRequiredEnforceAt: Long?
)
