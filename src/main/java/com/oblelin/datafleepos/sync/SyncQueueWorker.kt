/*
 * Runs the queued sync only after the privacy policy has been accepted, and purges stale sales
 * first. It then hands control to SyncManager.syncAll and returns that call's Result as its own.
 */
package com.oblelin.datafleepos.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.repository.SalesRepository
import app.sync.SyncManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class SyncQueueWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncManager: SyncManager,
    private val salesRepository: SalesRepository
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // Without acceptance the worker reports success rather than failure or retry, so this run
        // simply ends without WorkManager scheduling a retry.
        if (!applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_policy_accepted", false)) return Result.success()
        // Purge with a 12-hour window first; a failure here does not stop the sync.
        runCatching { salesRepository.purgeStaleSales(43200000L) }
        return syncManager.syncAll()
    }
}
