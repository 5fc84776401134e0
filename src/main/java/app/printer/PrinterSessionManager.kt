/*
 * Coordinates printer access for one shop: it runs prints and probes through a PrinterManager,
 * stores the outcome of each print job and a per-shop printer health row, and starts or stops the
 * foreground PrinterSessionService. A single mutex serializes receipt printing, explicit probes
 * and the periodic availability refresh, so only one of them talks to the printer at a time. Most
 * paths end by calling upsertPrinterHealth, which merges new values into the stored health row and
 * logs state changes. recordPrintOutcome and cancelPrintJob finish with syncPrinterService, which
 * recounts pending jobs and decides whether the service should run.
 */
package app.printer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.core.getPrinterStatusMessage
import app.repository.AuthRepository
import app.repository.SettingsRepository
import app.repository.SystemLogRepository
import com.oblelin.datafleepos.data.local.db.dao.PrintJobDao
import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.hardware.printer.PrinterSessionService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PrinterSessionManager(
    private val context: Context,
    private val authRepository: AuthRepository,
    val settingsRepository: SettingsRepository,
    private val printJobDao: PrintJobDao,
    private val printerHealthDao: PrinterHealthDao,
    val printerManager: PrinterManager,
    private val systemLogRepository: SystemLogRepository
) {
    /**
     * Guards the printer for printReceipt, probePrinter and monitorPrinterAvailability; the
     * monitor only uses tryLock, so it skips a round rather than waiting behind a print.
     */
    private val printMutex = Mutex()

    /**
     * The printer call runs under NonCancellable once the lock is held, so cancelling the caller
     * does not abort a print halfway; the lock is released only after the call returns.
     */
    suspend fun printReceipt(saleId: String, jobType: String, printTarget: PrintTarget): PrintResult {
        printMutex.withLock {
            return withContext(NonCancellable) {
                printerManager.printReceipt(saleId, jobType, printTarget)
            }
        }
    }

    suspend fun probePrinter(printTarget: String): PrintResult {
        printMutex.withLock {
            return withContext(NonCancellable) {
                printerManager.probePrinter(printTarget)
            }
        }
    }

    /**
     * Does nothing when no shop is licensed, when the active-shift setting is off, when the
     * connection type is NONE, or when any print job is pending. Settings are refreshed before
     * those checks in every case.
     */
    suspend fun keepPrinterAlive() {
        val shop = authRepository.licensePreferences.first() ?: return
        val settings = settingsRepository.refreshSettings()
        val pendingJobs = printJobDao.countPrintJobs(shop.shopId)
        if (!settings.printerActiveShiftEnabled || settings.printerConnectionType == "NONE") return
        if (pendingJobs > 0) return

        val result = printMutex.withLock {
            withContext(Dispatchers.IO) {
                printerManager.probe()
            }
        }
        // lastSuccessAt is null on failure, so upsertPrinterHealth keeps the earlier success time
        // instead of clearing it.
        upsertPrinterHealth(
            state = result.state.name,
            message = result.message ?: "",
            lastProbeAt = System.currentTimeMillis(),
            lastSuccessAt = if (result.success) System.currentTimeMillis() else null,
            hasPendingPrintJob = false
        )

        if (!result.success) {
            systemLogRepository.logWarn(
                subsystem = "printer",
                eventType = "probe_failed",
                message = "Printer keep-alive probe failed.",
                metadata = mapOf("state" to result.state.name, "message" to (result.message ?: ""))
            )
        }
    }

    /**
     * Writes the manager's current state without probing. The pending flag is false when no shop
     * is licensed.
     */
    suspend fun reportPrinterConnection() {
        val settings = settingsRepository.refreshSettings()
        val state = withContext(Dispatchers.IO) {
            printerManager.currentState()
        }
        upsertPrinterHealth(
            state = state.name,
            message = getPrinterStatusMessage(state),
            activeShiftEnabled = settings.printerActiveShiftEnabled,
            hasPendingPrintJob = (authRepository.licensePreferences.first()?.shopId?.let { printJobDao.countPrintJobs(it) > 0 } ?: false)
        )
    }

    /**
     * Runs until its coroutine is cancelled, checking every 12 seconds. For example, if a print
     * holds the lock at one check, that check is skipped and the next try comes 12 seconds later.
     */
    suspend fun monitorPrinterAvailability() {
        while (currentCoroutineContext().isActive) {
            if (printMutex.tryLock()) {
                try {
                    // return@refresh leaves only this block, so the finally below still unlocks
                    // and the loop keeps going.
                    run refresh@{
                        val shop = authRepository.licensePreferences.first() ?: return@refresh
                        val settings = settingsRepository.refreshSettings()
                        // Only Bluetooth and USB printers are polled here; other connection types
                        // leave the health row alone.
                        if (settings.printerConnectionType != "BLUETOOTH" && settings.printerConnectionType != "USB") return@refresh
                        val state = printerManager.refreshState(settings)
                        val existing = printerHealthDao.getPrinterHealth(shop.shopId)
                        val latestMessage = state.message ?: getPrinterStatusMessage(state.state)
                        // Writes only when the state, the message or the connection type differ
                        // from the stored row, which avoids a database write and a state-change
                        // log every 12 seconds.
                        val unchanged = existing?.lastKnownState == state.state.name &&
                                existing.lastMessage == latestMessage &&
                                existing.printerConnectionType == settings.printerConnectionType
                        if (!unchanged) {
                            // The shop is read again because it may have changed during the
                            // refresh; a result from the old shop's printer is then dropped.
                            val currentShop = authRepository.licensePreferences.first()
                            if (currentShop?.shopId == shop.shopId) {
                                upsertPrinterHealth(
                                    state = state.state.name,
                                    message = latestMessage
                                )
                            }
                        }
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    Log.w("PrinterSession", "Could not refresh printer availability", exception)
                } finally {
                    printMutex.unlock()
                }
            }
            delay(12_000)
        }
    }

    suspend fun startPrinterMonitoring() {
        withContext(Dispatchers.IO) {
            printerManager.startMonitoring()
        }
    }

    suspend fun cancelPrintJob(jobId: String) {
        // An unknown job id is ignored with no health update, log or service change.
        val job = printJobDao.findPrintJob(jobId) ?: return
        printJobDao.insertPrintJob(
            job.copy(
                status = "CANCELLED",
                updatedAt = System.currentTimeMillis()
            )
        )
        // Keeps the last stored state, or DISCONNECTED if there is no row, and clears the pending
        // flag even if other jobs are still pending; syncPrinterService below recounts and
        // corrects that flag.
        upsertPrinterHealth(
            state = printerHealthDao.getPrinterHealth(job.shopId)?.lastKnownState ?: "DISCONNECTED",
            message = "Print job cancelled by cashier.",
            hasPendingPrintJob = false
        )
        systemLogRepository.logWarn(
            subsystem = "printer",
            eventType = "print_job_cancelled",
            message = "Print job cancelled by cashier.",
            metadata = mapOf("jobId" to jobId)
        )
        syncPrinterService()
    }

    /**
     * Stores the final result of a print as a job row, updates printer health, logs, and then
     * resyncs the service. Nothing is recorded when no shop is licensed.
     */
    suspend fun recordPrintOutcome(
        saleId: String,
        jobType: String,
        settings: SettingsEntity,
        result: PrintResult,
        attempts: Int,
        existingJobId: String?
    ) {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return
        val now = System.currentTimeMillis()
        if (result.success) {
            // A new job takes the id generated by the entity's defaults
            val jobId = existingJobId ?: PrintJobEntity(
                shopId = shopId,
                saleId = saleId,
                jobType = jobType,
                printerConnectionType = settings.printerConnectionType,
                printerDisplayName = settings.printerDisplayName,
                status = "COMPLETED"
            ).id
            // On success the row becomes COMPLETED, lastError is cleared, and the current time
            // becomes the health row's last success.
            val job = PrintJobEntity(
                id = jobId,
                shopId = shopId,
                saleId = saleId,
                jobType = jobType,
                printerConnectionType = settings.printerConnectionType,
                printerDisplayName = settings.printerDisplayName,
                status = "COMPLETED",
                attempts = attempts,
                lastError = null,
                updatedAt = now
            )
            printJobDao.insertPrintJob(job)
            upsertPrinterHealth(
                state = result.state.name,
                message = result.message ?: "",
                lastSuccessAt = now,
                hasPendingPrintJob = false
            )
            systemLogRepository.logInfo(
                subsystem = "printer",
                eventType = "print_success",
                message = "Receipt printed successfully.",
                metadata = mapOf("saleId" to saleId, "attempts" to attempts)
            )
        } else {
            // On failure the job is marked FAILED_NEEDS_USER with the printer message as
            // lastError, and health is flagged as having a pending job.
            val jobId = existingJobId ?: PrintJobEntity(
                shopId = shopId,
                saleId = saleId,
                jobType = jobType,
                printerConnectionType = settings.printerConnectionType,
                printerDisplayName = settings.printerDisplayName,
                status = "FAILED_NEEDS_USER"
            ).id
            val job = PrintJobEntity(
                id = jobId,
                shopId = shopId,
                saleId = saleId,
                jobType = jobType,
                printerConnectionType = settings.printerConnectionType,
                printerDisplayName = settings.printerDisplayName,
                status = "FAILED_NEEDS_USER",
                attempts = attempts,
                lastError = result.message,
                updatedAt = now
            )
            printJobDao.insertPrintJob(job)
            upsertPrinterHealth(
                state = result.state.name,
                message = result.message ?: "",
                hasPendingPrintJob = true
            )
            systemLogRepository.logWarn(
                subsystem = "printer",
                eventType = "print_failed",
                message = "Receipt print failed and now needs cashier action.",
                metadata = mapOf("saleId" to saleId, "state" to result.state.name, "attempts" to attempts)
            )
        }
        syncPrinterService()
    }

    /**
     * Starts or stops the foreground printer service to match the current shop, settings, pending
     * jobs and Bluetooth permission, then rewrites the health row.
     */
    suspend fun syncPrinterService() {
        val shop = authRepository.licensePreferences.first()
        val settings = settingsRepository.refreshSettings()
        val hasPendingPrintJob = shop?.shopId?.let { printJobDao.countPrintJobs(it) > 0 } ?: false
        // True only on Android 12 (API 31) and above when BLUETOOTH_CONNECT is not granted; in
        // that case the service is always stopped.
        val needsPrinter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        // Any exception while starting or stopping the service is logged rather than thrown, so
        // the health update below still runs.
        runCatching {
            // The service starts when a shop exists, permission allows it, and either a job is
            // pending or the active shift is enabled with a printer type other than NONE;
            // otherwise the stop action is sent.
            if (shop != null && !needsPrinter && (hasPendingPrintJob || (settings.printerActiveShiftEnabled && settings.printerConnectionType != "NONE"))) {
                val serviceIntent = Intent(context, PrinterSessionService::class.java).setAction("printer_session_start")
                ContextCompat.startForegroundService(context, serviceIntent)
            } else {
                val stopIntent = Intent(context, PrinterSessionService::class.java).setAction("printer_session_stop")
                context.startService(stopIntent)
            }
        }.onFailure { exception ->
            systemLogRepository.logWarn(
                subsystem = "printer",
                eventType = "printer_service_state_failed",
                message = "Unable to refresh printer foreground service state.",
                metadata = mapOf("message" to (exception.message ?: "unknown"))
            )
        }
        // Keeps the stored state and message and refreshes only the active-shift and pending
        // flags. With no shop, upsertPrinterHealth returns without writing.
        upsertPrinterHealth(
            state = printerHealthDao.getPrinterHealth(shop?.shopId ?: "")?.lastKnownState ?: "DISCONNECTED",
            message = printerHealthDao.getPrinterHealth(shop?.shopId ?: "")?.lastMessage.orEmpty(),
            activeShiftEnabled = settings.printerActiveShiftEnabled,
            hasPendingPrintJob = hasPendingPrintJob
        )
    }

    /**
     * Merges new values into the shop's health row. Null arguments keep the stored lastProbeAt,
     * lastSuccessAt and pending flag, and activeShiftEnabled falls back to the current settings.
     * Connection type and display name always come from fresh settings.
     */
    suspend fun upsertPrinterHealth(
        state: String,
        message: String,
        lastProbeAt: Long? = null,
        lastSuccessAt: Long? = null,
        activeShiftEnabled: Boolean? = null,
        hasPendingPrintJob: Boolean? = null
    ) {
        val shop = authRepository.licensePreferences.first() ?: return
        val settings = settingsRepository.refreshSettings()
        val existing = printerHealthDao.getPrinterHealth(shop.shopId)
        // hasPendingPrintJob becomes false when neither an argument nor a stored row supplies it.
        val updated = PrinterHealthEntity(
            shopId = shop.shopId,
            printerConnectionType = settings.printerConnectionType,
            printerDisplayName = settings.printerDisplayName,
            lastKnownState = state,
            lastMessage = message,
            lastProbeAt = lastProbeAt ?: existing?.lastProbeAt,
            lastSuccessAt = lastSuccessAt ?: existing?.lastSuccessAt,
            activeShiftEnabled = activeShiftEnabled ?: settings.printerActiveShiftEnabled,
            hasPendingPrintJob = hasPendingPrintJob ?: existing?.hasPendingPrintJob ?: false,
            updatedAt = System.currentTimeMillis()
        )
        printerHealthDao.insertPrinterHealth(updated)
        // Logs only when an earlier row exists and either the state or the pending flag changed.
        // For example, CONNECTED to DISCONNECTED is logged, a message-only change is not, and the
        // very first write for a shop is never logged.
        if (existing != null && (existing.lastKnownState != updated.lastKnownState || existing.hasPendingPrintJob != updated.hasPendingPrintJob)) {
            systemLogRepository.logInfo(
                subsystem = "printer",
                eventType = "printer_state_changed",
                message = "Printer state changed.",
                metadata = mapOf(
                    "from" to existing.lastKnownState,
                    "to" to updated.lastKnownState,
                    "pending" to updated.hasPendingPrintJob
                )
            )
        }
    }
}
