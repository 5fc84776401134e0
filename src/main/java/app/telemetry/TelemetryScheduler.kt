/*
 * Schedules the telemetry upload (TelemetryWorker) with WorkManager: a daily unique periodic run,
 * and one run now once the start-up sync is done (markReady), both waiting for a network
 * connection and tagged so that sign-out can cancel them all. A demo (explore-mode) shop sends no
 * telemetry, so preparing one cancels the tagged work.
 */
package app.telemetry

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.oblelin.datafleepos.telemetry.TelemetryWorker
import java.util.concurrent.TimeUnit

class TelemetryScheduler(val workManager: WorkManager) {
    fun schedule() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val periodic = PeriodicWorkRequest.Builder(TelemetryWorker::class.java, 1, TimeUnit.DAYS)
            .setConstraints(constraints)
            .addTag("oblelin_pos_telemetry_tag")
            .build()
        workManager.enqueueUniquePeriodicWork("oblelin_pos_telemetry", ExistingPeriodicWorkPolicy.KEEP, periodic)
    }

    fun markReady() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val now = OneTimeWorkRequest.Builder(TelemetryWorker::class.java)
            .setConstraints(constraints)
            .addTag("oblelin_pos_telemetry_tag")
            .build()
        workManager.enqueueUniqueWork("oblelin_pos_telemetry_now", ExistingWorkPolicy.KEEP, now)
    }

    fun prepareDemo(shopId: String) {
        workManager.cancelAllWorkByTag("oblelin_pos_telemetry_tag")
    }
}
