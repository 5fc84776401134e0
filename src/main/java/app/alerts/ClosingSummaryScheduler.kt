/*
 * Enqueues one unique daily periodic job whose first run is delayed until the next 21:00 local
 * time, so later runs fall near that hour each day.
 */
package app.alerts

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.oblelin.datafleepos.common.notification.ClosingSummaryWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Schedules a daily [ClosingSummaryWorker] at 9:00 PM local time.
 */
class ClosingSummaryScheduler(val workManager: WorkManager) {

    fun scheduleClosingSummary() {
        val now = System.currentTimeMillis()

        val request = PeriodicWorkRequestBuilder<ClosingSummaryWorker>(
            repeatInterval = 1,
            repeatIntervalTimeUnit = TimeUnit.DAYS
        ).apply {
            val target = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, 21) // 9 PM
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // Rolls to tomorrow when 21:00 today is now or already past: at 18:30 the delay is
                // 2.5 h (9,000,000 ms); at exactly 21:00 or at 22:15 the target is 21:00 tomorrow,
                // giving 24 h or 22 h 45 min.
                if (timeInMillis <= now) add(Calendar.DAY_OF_YEAR, 1)
            }
            val delay = target.timeInMillis - now
            setInitialDelay(delay, TimeUnit.MILLISECONDS)
        }.build()

        // UPDATE keeps a single job under this name: calling again replaces the existing request's
        // settings instead of adding a second job.
        workManager.enqueueUniquePeriodicWork(
            "oblelin_pos_closing_summary",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }
}
