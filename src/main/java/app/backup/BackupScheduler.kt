/*
 * Builds a request that runs BackupWorker with a one-day period, tags it, and passes it to
 * workManager under a fixed name.
 */
package app.backup

import com.oblelin.datafleepos.backup.BackupWorker
import hc.f_2
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import k3.a0_2
import k3.d0_2
import k3.w_2

class BackupScheduler(val workManager: d0_2) {

    fun scheduleDailyBackup() {
        val builder: f_2 = w_2(BackupWorker::class.java, 1L, TimeUnit.DAYS)
        (builder.c as LinkedHashSet<String>).add("oblelin_pos_backup_tag")
        val dailyBackupRequest = builder.b() as a0_2

        workManager.d(
            "oblelin_pos_backup",
            3,
            dailyBackupRequest
        )
    }
}
