/*
 * Waits until MainActivity has counted enough one-second ticks in the RESUMED state, then may show
 * the update dialog based on the update manager's latest state. Ticks spent below RESUMED are
 * skipped, not reset, so the total wait can be far longer than the tick count.
 */
package app.activitytasks

import app.update.UpdateAvailable
import com.oblelin.datafleepos.MainActivity
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.delay

/**
 * ResumePollCoroutine - Suspendable coroutine polling for Activity RESUMED state.
 */
class ResumePollCoroutine(private val activity: MainActivity) {

    suspend fun run() {
        // Wait until the Activity has been resumed for 300 one-second ticks before showing the update dialog
        val targetCount = 300
        var count = 0
        
        while (count < targetCount) {
            delay(1000)
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                count++
            }
        }
        
        // This check runs again after the loop because the Activity may have finished or left
        // RESUMED during the last delay.
        if (activity.isFinishing || activity.isDestroyed ||
            !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            return
        }
        
        val lastState = activity.inAppUpdateManager.updateState.value
        if (lastState is UpdateAvailable) {
            if (!lastState.isImmediate) {
                activity.onUpdateAvailable(lastState)
            }
        }
    }
}
