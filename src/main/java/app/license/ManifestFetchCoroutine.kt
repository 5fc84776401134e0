/*
 * Runs one of two jobs chosen by variant. Variants 0 to 2 write the stored Long into a mutable
 * preferences edit under the key held in target. Any other variant fetches a hosted update
 * manifest over HTTPS, checks its host and package name, and reports whether its version code is
 * newer than value. All fields are fixed at construction except argument, which must be the
 * MutablePreferences for the write variants.
 */
package app.license

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.update.HostedUpdateManager
import app.update.HostedUpdateResult
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal class ManifestFetchCoroutine(
    private val variant: Int,
    private var argument: Any?,
    private val target: Any?,
    private val value: Long
) {
    @Suppress("UNCHECKED_CAST")
    fun invokeSuspend(): Any {

        return when (variant) {
            0, 1, 2 -> {
                val preferences = argument as MutablePreferences
                // The same write serves all three variants; they differ only in the key and value
                // the caller passed in.
                preferences[target as Preferences.Key<Long>] = value
                Unit
            }

            else -> {
                val manager = target as HostedUpdateManager
                // runCatching turns every check and I/O failure into a failed Result, so the
                // caller receives a Result of HostedUpdateResult rather than an exception.
                runCatching {
                    val updateInfoUrl = ""
                    require(updateInfoUrl.isNotBlank()) {
                        "Hosted update manifest URL is not configured."
                    }
                    require(updateInfoUrl.startsWith("https://")) {
                        "Hosted update manifest URL must use HTTPS."
                    }
                    val host = URL(updateInfoUrl).host
                    // The host is checked before any connection is opened, so no request goes to a
                    // host outside HostedUpdateManager.ALLOWED_HOSTS.
                    require(host in HostedUpdateManager.ALLOWED_HOSTS) {
                        "Untrusted manifest host: $host"
                    }

                    val connection = URL(updateInfoUrl).openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    connection.setRequestProperty("Accept", "application/json")
                    connection.inputStream.bufferedReader().use { reader ->
                        val info = HostedUpdateManager.parseUpdateInfo(manager, JSONObject(reader.readText()))
                        require(info.packageName == manager.context.packageName) {
                            "Update manifest package does not match this app: expected ${manager.context.packageName}, got ${info.packageName}"
                        }
                        // The update flag is true only when the manifest's versionCode is strictly
                        // greater than value; for example, 42 against an installed 42 gives false.
                        HostedUpdateResult(
                            info,
                            info.versionCode > value
                        )
                    }
                }
            }

        }
    }
}
