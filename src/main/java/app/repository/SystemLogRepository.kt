/*
 * Stores structured log rows in SystemLogDao, tagged with the current license account's shop, and
 * prunes old rows after every write. It also builds a diagnostics report from account, settings,
 * printer health, sync queue, device features and recent logs, returned as gzip-compressed Base64
 * text. logInfo and logWarn only fix the severity passed to writeLog.
 */
package app.repository

import android.os.Build
import android.util.Base64
import app.device.FeatureDetector
import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.db.dao.SystemLogDao
import com.oblelin.datafleepos.data.local.entity.SystemLogEntity
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

public class SystemLogRepository(
    private final val authRepository: AuthRepository,
    private final val syncQueueRepository: SyncQueueRepository,
    private final val printerHealthDao: PrinterHealthDao,
    private final val settingsRepository: SettingsRepository,
    private final val systemLogDao: SystemLogDao,
    private final val deviceCapabilityManager: FeatureDetector
) {

    public suspend fun writeLog(
        severity: String,
        subsystem: String,
        eventType: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ) {
        // first() reads the current license value once; a null account stores a null shopId rather
        // than failing.
        val account = authRepository.licensePreferences.first()
        // The message is cut to 240 characters, and metadata values become strings with null
        // mapped to empty, e.g. mapOf("count" to 3, "id" to null) is stored with count "3" and id
        // "".
        systemLogDao.insert(
            SystemLogEntity(
                shopId = account?.shopId,
                severity = severity,
                subsystem = subsystem,
                eventType = eventType,
                message = message.take(240),
                metadataJson = JSONObject(metadata.mapValues { (_, value) ->
                    value?.toString().orEmpty()
                }).toString(),
                createdAt = System.currentTimeMillis()
            )
        )
        // Pruning runs on every write, so each logInfo or logWarn call also deletes rows older
        // than the cutoff and calls vacuum.
        pruneOldLogs()
    }

    public suspend fun logInfo(
        subsystem: String,
        eventType: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ): Unit {
        writeLog("INFO", subsystem, eventType, message, metadata)
    }

    public suspend fun logWarn(
        subsystem: String,
        eventType: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ): Unit {
        writeLog("WARN", subsystem, eventType, message, metadata)
    }

    public suspend fun pruneOldLogs() {
        // Keep only the last 30 days of logs
        val cutoff = System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L
        systemLogDao.deleteOlderThan(cutoff)
        systemLogDao.vacuum()
    }

    public suspend fun buildDiagnosticsReport(sessionLabel: String): String {
        val account = authRepository.licensePreferences.first()
        val settings = settingsRepository.refreshSettings()
        val printerHealth = account?.shopId?.let { printerHealthDao.getPrinterHealth(it) }
        // With no shop id the queue count falls back to 0 and printer health stays null, so the
        // printer lines read Unknown, empty and false.
        val pendingTasks = account?.shopId?.let { syncQueueRepository.syncQueueDao.observeUnsyncedCount(it, SaleSyncRepository.FINAL_STATUSES).first() } ?: 0
        val capabilities = deviceCapabilityManager.detectFeatures()
        // With no account the recent logs of no shop (an empty shop id) are read.
        val recentLogs = systemLogDao.getRecent(account?.shopId.orEmpty())
        // Each field sits on its own line. Each log row is pipe-separated in the order createdAt,
        // severity, subsystem, eventType, message, metadataJson.
        val payload = buildString {
            append("App 2.3.9 (139)")
            appendLine()
            append(sessionLabel)
            appendLine()
            append("Shop: ${account?.shopId ?: "None"}")
            appendLine()
            append("Email: ${account?.email ?: "None"}")
            appendLine()
            append("Queue count: $pendingTasks")
            appendLine()
            append("Printer state: ${printerHealth?.lastKnownState ?: "Unknown"}")
            appendLine()
            append("Printer message: ${printerHealth?.lastMessage.orEmpty()}")
            appendLine()
            append("Printer active shift: ${printerHealth?.activeShiftEnabled ?: false}")
            appendLine()
            append("Audio mode: ${settings.paymentSuccessAudioMode}")
            appendLine()
            append("Auto backup: ${settings.autoBackupEnabled}")
            appendLine()
            append(
                "Capabilities: wifi=${capabilities.hasWifi}, bluetooth=${capabilities.hasBluetooth}, " +
                    "usb=${capabilities.hasUsbHost}, nfc=${capabilities.hasNfc}, camera=${capabilities.hasCameraScanner}"
            )
            appendLine()
            append("Build manufacturer=${Build.MANUFACTURER} model=${Build.MODEL} sdk=${Build.VERSION.SDK_INT}")
            appendLine()
            append("Recent logs:")
            appendLine()
            recentLogs.forEach { log ->
                append("${log.createdAt}|${log.severity}|${log.subsystem}|${log.eventType}|${log.message}|${log.metadataJson}")
                appendLine()
            }
        }
        // Gzip the report and encode it as single-line Base64
        val output = ByteArrayOutputStream()
        // use closes the gzip stream before output is read, which flushes the remaining data and
        // writes the gzip trailer; reading output inside the block would yield truncated bytes.
        GZIPOutputStream(output).use { gzip ->
            gzip.write(payload.toByteArray(Charsets.UTF_8))
        }
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }
}
