/*
 * Builds a request that runs BackupWorker with a one-day period, tags it, and passes it to
 * workManager under a fixed name.
 */
package app.backup

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.oblelin.datafleepos.backup.BackupWorker
import java.util.concurrent.TimeUnit

class BackupScheduler(val workManager: WorkManager) {

    fun scheduleDailyBackup() {
        val builder = PeriodicWorkRequest.Builder(BackupWorker::class.java, 1L, TimeUnit.DAYS)
        builder.addTag("oblelin_pos_backup_tag")
        val dailyBackupRequest = builder.build()

        workManager.enqueueUniquePeriodicWork(
            "oblelin_pos_backup",
            ExistingPeriodicWorkPolicy.UPDATE,
            dailyBackupRequest
        )
    }
}
