/*
 * Holds a hosted update build's version, APK location, notes, optional size and checksum.
 */
package app.update

data class HostedUpdateManifest(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val notes: String,
    val packageName: String,
    val downloadSizeMb: Double?,
    val sha256: String,
)
