/*
 * Pairs a hosted manifest with whether it offers an update.
 */
package app.update

data class HostedUpdateResult(
    val manifest: HostedUpdateManifest,
    val isUpdateAvailable: Boolean,
)
