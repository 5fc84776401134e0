/*
 * A one-off sync asked for from a screen without waiting for it: the signed-in shop's sync job is
 * queued on WorkManager behind any sync already queued (SyncScheduler.enqueueSyncNow's job and
 * name), and the caller learns at once whether there was a shop to sync.
 */
package app.dashboard

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.license.PurchaseSyncStore
import com.oblelin.datafleepos.sync.SyncQueueWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object FireAndForgetSync {
    enum class Result { ENQUEUED, NO_SESSION }

    /** NO_SESSION when nobody is signed in or the shop lives only on this device (explore mode). */
    fun requestSync(context: Context): Result {
        val session = runBlocking { PurchaseSyncStore(context.applicationContext).syncFlow.first() }
        if (session == null || session.isLocalOnly()) return Result.NO_SESSION
        val request = OneTimeWorkRequestBuilder<SyncQueueWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag("retail_pos_sync_tag")
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "retail_pos_sync_${session.shopId}", ExistingWorkPolicy.APPEND_OR_REPLACE, request
        )
        return Result.ENQUEUED
    }
}
