/*
 * Handles self-hosted APK updates. It parses the JSON manifest, checks the DownloadManager state
 * of a download and verifies the APK against its SHA-256 before handing it to the system
 * installer. Status checks can run through queryDownloadStatus, which moves the blocking cursor
 * query to the IO dispatcher and turns exceptions into a failed Result. Installation must come
 * after a successful status and needs the hash recorded from the manifest.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest

class HostedUpdateManager(val context: Context) {

    companion object {
        fun parseUpdateInfo(manager: HostedUpdateManager, json: JSONObject): HostedUpdateManifest {
            // Each field checks the current key first and then the older alternative, so
            // "versionCode" wins when both are present. A missing pair throws JSONException, and a
            // value that is not numeric also throws from getLong.
            val versionCode = when {
                json.has("versionCode") -> json.getLong("versionCode")
                json.has("latestVersionCode") -> json.getLong("latestVersionCode")
                else -> throw JSONException("Missing versionCode or latestVersionCode")
            }
            val versionName = when {
                json.has("versionName") -> json.getString("versionName")
                json.has("latestVersionName") -> json.getString("latestVersionName")
                else -> throw JSONException("Missing versionName or latestVersionName")
            }
            val apkUrl = when {
                json.has("apkUrl") -> json.getString("apkUrl")
                json.has("downloadUrl") -> json.getString("downloadUrl")
                else -> throw JSONException("Missing apkUrl or downloadUrl")
            }
            val notes = when {
                // optString turns a null value into an empty string instead of throwing. Notes are
                // optional and default to empty.
                json.has("notes") -> json.optString("notes")
                json.has("releaseNotes") -> json.optString("releaseNotes")
                else -> ""
            }
            
            // Both packageName and sha256 are required, and a blank hash is rejected as if it were
            // missing.
            val packageName = json.getString("packageName")
            val sha256 = json.getString("sha256").takeIf { it.isNotBlank() } ?: throw JSONException("Missing or empty sha256")
            // Optional. The value stays null when the key is absent.
            val downloadSizeMb = if (json.has("downloadSizeMb")) json.getDouble("downloadSizeMb") else null

            return HostedUpdateManifest(
                versionCode = versionCode,
                versionName = versionName,
                apkUrl = apkUrl,
                notes = notes,
                packageName = packageName,
                downloadSizeMb = downloadSizeMb,
                sha256 = sha256
            )
        }

        val ALLOWED_HOSTS = setOf(
            "pos.acme.example",
            "acme-pos-app.web.example",
            "acme-pos-app.firebaseapp.example"
        )
    }

    /** Fetches the hosted manifest (off the main thread) and compares it with the installed version code. */
    @Suppress("UNCHECKED_CAST")
    suspend fun checkForUpdate(currentVersionCode: Long): Result<HostedUpdateResult> = withContext(Dispatchers.IO) {
        app.license.ManifestFetchCoroutine(3, null, this@HostedUpdateManager, currentVersionCode).invokeSuspend() as Result<HostedUpdateResult>
    }

    suspend fun queryDownloadStatus(downloadId: Long): Result<HostedDownloadStatus> {
        return withContext(Dispatchers.IO) {
            // Exceptions from the query, including a missing download service or column, become a
            // failed Result instead of propagating.
            runCatching { getDownloadStatus(downloadId) }
        }
    }

    fun verifyAndInstall(apkPath: String, expectedSha256: String) {
        val file = File(apkPath)
        // Both checks run before hashing, so a missing file or an empty expected hash never
        // reaches the installer.
        if (!file.exists()) {
            throw IllegalArgumentException("Downloaded APK file is missing.")
        }

        if (expectedSha256.isBlank()) {
            throw IllegalArgumentException("Expected SHA-256 hash must be provided.")
        }

        // Streams the file through the digest in 8 KiB chunks, so the APK is never held in memory
        // whole.
        val actualSha256: String = MessageDigest.getInstance("SHA-256").run {
            file.inputStream().use { fis ->
                val buffer = ByteArray(8192)
                var read: Int
                while (fis.read(buffer).also { read = it } != -1) {
                    update(buffer, 0, read)
                }
            }
            // Formats each byte as two lowercase hex digits, so bytes 10 and -1 give "0a" and
            // "ff".
            digest().joinToString("") { "%02x".format(it) }
        }

        // The comparison ignores case, so an uppercase hash in the manifest still matches.
        if (!actualSha256.equals(expectedSha256, ignoreCase = true)) {
            throw IllegalArgumentException("Downloaded APK integrity check failed. Expected SHA-256: $expectedSha256, got: $actualSha256")
        }

        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Needed because the context may not be an Activity. The read grant lets the installer
            // open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    fun getDownloadStatus(downloadId: Long): HostedDownloadStatus {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager.query(query).use { cursor ->
            if (!cursor.moveToFirst()) {
                return HostedDownloadStatus(false, "Download was not found.")
            }
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            // The reason code is shown only in the failure message.
            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
            return when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> HostedDownloadStatus(true, null)
                DownloadManager.STATUS_FAILED -> HostedDownloadStatus(false, "Update download failed ($reason).")
                else -> HostedDownloadStatus(false, "Update download is not ready yet.")
            }
        }
    }
}
