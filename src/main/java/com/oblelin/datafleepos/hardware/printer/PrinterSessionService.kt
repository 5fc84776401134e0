/*
 * Keeps a printer session running as a foreground service. Each start command either handles the
 * stop action, or sets up the notification channel, promotes the service to the foreground with an
 * ongoing notification, and launches one coroutine on the IO scope. That coroutine calls connect
 * (the availability monitor, which runs until the job is cancelled) and then disconnect (a final
 * health report) on the injected PrinterSessionManager. The sessionJob field is the only
 * state shared between calls: it stops repeated start commands from launching a second session
 * while one is active, and onDestroy cancels it.
 */
package com.oblelin.datafleepos.hardware.printer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.printer.PrinterEntryPoint
import app.printer.PrinterSessionManager
import dagger.hilt.android.internal.managers.ServiceComponentManager
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PrinterSessionService : Service() {

    @Inject lateinit var printerManager: PrinterSessionManager

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope itself, so later
     * start commands can still launch on it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("PrinterSessionService"))
    private var sessionJob: Job? = null

    companion object {
        const val NO_FLAGS: Int = 0
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as PrinterEntryPoint).injectPrinterSessionService(this)
        super.onCreate()
    }

    override fun onDestroy() {
        sessionJob?.cancel(null)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop action skips the channel and notification setup entirely. It returns
        // START_NOT_STICKY so the system does not recreate the service after stopSelf.
        when (intent?.action) {
            "printer_session_stop" -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_NOT_STICKY
            }
        }

        // Channels exist only from API 26. Creating a channel with an existing id updates it
        // instead of adding another, so repeating this on every start leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "oblelin_printer_session",
                getString(R.string.printer_session_channel),
                NotificationManager.IMPORTANCE_LOW
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }

        // If promotion to the foreground throws, the service takes itself down and asks not to be
        // restarted, so no session is launched without the notification.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(4107, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
            } else {
                startForeground(4107, buildNotification())
            }
        } catch (e: Exception) {
            Log.e("PrinterSession", "Failed to start foreground service", e)
            try {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } catch (ignored: Exception) {}
            stopSelf()
            return START_NOT_STICKY
        }

        // The check isActive != true covers both a null job and a finished or cancelled one. For
        // example, a second start command that arrives while connect is still suspended leaves the
        // running job in place.
        if (sessionJob?.isActive != true) {
            sessionJob = scope.launch {
                try {
                    printerManager.monitorPrinterAvailability()
                } finally {
                    withContext(NonCancellable) {
                        printerManager.reportPrinterConnection()
                    }
                }
            }
        }

        return START_STICKY
    }

    private fun buildNotification() = NotificationCompat.Builder(this, "oblelin_printer_session")
        .setSmallIcon(R.drawable.ic_settings)
        .setContentTitle(getString(R.string.printer_session_notification_title))
        .setContentText(getString(R.string.printer_session_notification_body))
        .setOngoing(true)
        .build()

}
