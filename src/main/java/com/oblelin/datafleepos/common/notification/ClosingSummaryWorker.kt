/*
 * The daily job that ClosingSummaryScheduler enqueues for 21:00. It reads the customers' outstanding
 * dues through the singleton component (SyncJob LOAD_DUES) and, when any customer owes money, posts
 * one notification with how many customers owe and the total. It is built without injection, so it
 * reaches the component through ClosingSummaryEntryPoint (DispatchCallable kind 24).
 */
package com.oblelin.datafleepos.common.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.dispatch.DispatchCallable
import app.model.CustomerBalance
import app.sync.SyncJob
import com.oblelin.pos.R
import java.util.Locale

class ClosingSummaryWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /** The singleton component's entry point, looked up on first use. */
    val componentLazy: Lazy<Any?> = lazy(DispatchCallable(this, 24))

    override suspend fun doWork(): Result {
        @Suppress("UNCHECKED_CAST")
        val dues = (SyncJob(SyncJob.Kind.LOAD_DUES, 0, this).run() as List<CustomerBalance>).filter { it.balance > 0.0 }
        if (dues.isEmpty()) return Result.success()
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, applicationContext.getString(R.string.closing_summary_channel), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val total = dues.sumOf { it.balance }
        val text = String.format(Locale.getDefault(), "%d customers owe %.2f in all", dues.size, total)
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle(applicationContext.getString(R.string.closing_summary_title))
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
        return Result.success()
    }

    private companion object {
        const val CHANNEL_ID = "closing_summary"
        const val NOTIFICATION_ID = 2100
    }
}
