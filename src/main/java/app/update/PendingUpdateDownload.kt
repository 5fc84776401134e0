/*
 * Immutable record of an in-progress hosted update download and its expected APK hash.
 */
package app.update

data class PendingUpdateDownload(
    val downloadId: Long,
    val filePath: String,
    val versionName: String,
    val versionCode: Long,
    val sha256: String,
)
