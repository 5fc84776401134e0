/*
 * The automatic backup job: BackupScheduler runs it once a day and the backup screen enqueues it
 * once after a change of folder. It writes a backup archive through BackupManager into the app's
 * managed folder and, when one was chosen, into the user's backup folder.
 */
package com.oblelin.datafleepos.backup

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.BackupEntryPoint
import dagger.hilt.android.EntryPointAccessors

class BackupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved lazily through the Hilt entry point, because WorkManager constructs the worker
     * without injection.
     */
    private val dependencies by lazy {
        EntryPointAccessors.fromApplication(applicationContext, BackupEntryPoint::class.java)
    }

    /**
     * A failed backup is retried by WorkManager later; a run without a session writes nothing and
     * succeeds.
     */
    override suspend fun doWork(): Result = doBackup()

    suspend fun doBackup(): Result =
        runCatching { dependencies.backupManager().backupToCustomFolder() }
            .fold(onSuccess = { Result.success() }, onFailure = { Result.retry() })
}
