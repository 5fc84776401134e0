/*
 * Schedules the shop-scoped WorkManager jobs that run the sync queue and image prefetch, reading
 * the shop id from the active session. Every unique work name embeds the shop id, so shops never
 * share a job, and cancelShopWork must use the same four names to stop them.
 */
package app.sync

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.oblelin.datafleepos.sync.ImagePrefetchWorker
import com.oblelin.datafleepos.sync.SyncQueueWorker
import app.transfer.SessionManager
import java.util.concurrent.TimeUnit

class SyncScheduler constructor(
    private val workManager: WorkManager,
    val sessionContext: SessionManager
) {
    fun schedulePeriodicSync() {
        // Does nothing when there is no active session or the shop is local-only; the same
        // guard opens enqueueSyncNow.
        val session = sessionContext.getActiveSession() ?: return
        if (session.isLocalOnly()) return
        val shopId = session.shopId
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work; both jobs
        // wait for a network connection.
        val request = PeriodicWorkRequestBuilder<SyncQueueWorker>(15, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("retail_pos_sync_tag")
            .build()
        // UPDATE revises an already scheduled job in place instead of cancelling it, so repeated
        // calls keep the existing schedule.
        workManager.enqueueUniquePeriodicWork(
            "retail_pos_periodic_sync_$shopId",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
        val prefetchRequest = PeriodicWorkRequestBuilder<ImagePrefetchWorker>(1, TimeUnit.DAYS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(workDataOf("shop_id" to shopId))
            .addTag("image_prefetch_tag")
            .build()
        workManager.enqueueUniquePeriodicWork(
            "image_prefetch_$shopId",
            ExistingPeriodicWorkPolicy.UPDATE,
            prefetchRequest
        )
        // A one-off prefetch runs now rather than waiting up to a day for the first periodic run.
        enqueueImagePrefetchNow(shopId)
    }

    fun enqueueSyncNow() {
        val session = sessionContext.getActiveSession() ?: return
        if (session.isLocalOnly()) return
        val shopId = session.shopId
        val request = OneTimeWorkRequestBuilder<SyncQueueWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("retail_pos_sync_tag")
            .build()
        // APPEND_OR_REPLACE chains this request after any pending or running sync for the shop,
        // and starts a fresh chain if the earlier one failed or was cancelled.
        workManager.enqueueUniqueWork(
            "retail_pos_sync_$shopId",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request
        )
    }

    fun enqueueImagePrefetchNow(shopId: String) {
        if (shopId.isBlank()) return
        val request = OneTimeWorkRequestBuilder<ImagePrefetchWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(workDataOf("shop_id" to shopId))
            .addTag("image_prefetch_tag")
            .build()
        // KEEP drops this request while an immediate prefetch for the shop is still pending or
        // running.
        workManager.enqueueUniqueWork(
            "image_prefetch_immediate_$shopId",
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    /** After the shop's data was reset: the work queued for the old data goes, and sync is scheduled afresh. */
    fun onDataReset() {
        val session = sessionContext.getActiveSession() ?: return
        cancelShopWork(session.shopId)
        schedulePeriodicSync()
    }

    fun cancelShopWork(shopId: String) {
        workManager.cancelUniqueWork("retail_pos_sync_$shopId")
        workManager.cancelUniqueWork("retail_pos_periodic_sync_$shopId")
        workManager.cancelUniqueWork("image_prefetch_$shopId")
        workManager.cancelUniqueWork("image_prefetch_immediate_$shopId")
    }
}
