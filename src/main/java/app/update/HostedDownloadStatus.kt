/*
 * Result of a download check, with an optional message for the user.
 */
package app.update

data class HostedDownloadStatus(
    val isSuccessful: Boolean,
    val message: String?
)
