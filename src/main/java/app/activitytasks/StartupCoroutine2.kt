/*
 * Runs one of MainActivity's startup jobs, chosen by taskId, and suspends for as long as that job
 * keeps working. Several ids do nothing but rerun a lower id inside repeatOnLifecycle(STARTED): 2
 * wraps 1, 4 wraps 3, 9 wraps 8 and 13 wraps 12. That inner collection is cancelled when the
 * activity stops and started again from scratch when it starts. Any id with no branch of its own
 * falls to the one-shot demo-store load at the end.
 */
package app.activitytasks

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.auth.BackgroundTaskCoroutine
import app.auth.createDemoStore
import app.menu.SignInCoroutine
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

class StartupCoroutine2(
    private val taskId: Int,
    private val activity: MainActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (taskId) {
            0 -> {
                val entity = activity.settingsRepository.getSettings()
                val orderMode = entity.orderMode
                activity.modeKey = orderMode
                val isKiosk = MainActivity.isKioskMode(orderMode)
                // Kiosk mode counts as logged in even when staffModeEnabled is false; for example,
                // a kiosk order mode with staffModeEnabled false still gives true.
                activity.isStaffLoggedIn = entity.staffModeEnabled || isKiosk
                // Lock the terminal and send it back to the POS screen.
                if (activity.isStaffLoggedIn) {
                    activity.setNavLocked(false)
                    Toast.makeText(activity, if (isKiosk) "Kiosk Mode Locked" else "Terminal Locked (Cashier Mode)", Toast.LENGTH_SHORT).show()
                    // The safe cast gives null if the nav host is missing or of another type, and
                    // then navigation is skipped without an error.
                    val hostFragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
                    val navController = hostFragment?.navController
                    if (navController != null) {
                        navController.navigate(
                            R.id.posFragment,
                            null,
                            navOptions {
                                // Single-top stops a second POS destination from being stacked
                                // when it is already on top.
                                launchSingleTop = true
                            },
                        )
                    }
                }
            }
            1 -> {
                // Only an explore-mode session has a time limit. When it runs out, the explore
                // expiry step (BackgroundTaskCoroutine mode 4) tells the user and moves to sign-in.
                val session = activity.exploreModeTimeoutCoordinator.sessionFlow.first()
                if (session != null && session.isExploreMode()) {
                    activity.exploreModeTimeoutCoordinator.monitorSession(session) {
                        @Suppress("UNCHECKED_CAST")
                        (BackgroundTaskCoroutine(4, null, activity) as suspend CoroutineScope.() -> Unit).invoke(scope)
                    }
                }
            }
            2 -> {
                // Each time the activity reaches STARTED, a new copy of task 1 starts, and it is
                // cancelled when the activity drops below STARTED.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    StartupCoroutine2(1, activity).invoke(this)
                }
            }
            3 -> {
                activity.authRepository.licensePreferences
                    .distinctUntilChanged { old, new -> old?.shopId == new?.shopId }
                    .collectLatest { info -> StartupCoroutine(activity).runStartup(info) }
            }
            4 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    StartupCoroutine2(3, activity).invoke(this)
                }
            }
            5 -> {
                activity.inAppUpdateManager.promptStateFlow.collect(MainActivityCollector(activity, 1))
            }
            6 -> {
                activity.inAppUpdateManager.updateState.collect(MainActivityCollector(activity, 2))
            }
            7 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    @Suppress("UNCHECKED_CAST")
                    (SignInCoroutine(16, null, activity) as suspend CoroutineScope.() -> Unit).invoke(this)
                }
            }
            8 -> {
                activity.printerSessionManager.monitorPrinterAvailability()
            }
            9 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    StartupCoroutine2(8, activity).invoke(this)
                }
            }
            10 -> {
                try {
                    activity.printerSessionManager.syncPrinterService()
                    activity.printerSessionManager.reportPrinterConnection()
                } catch (e: Throwable) {
                    activity.appLogger.logWarning("MainActivity", "Printer health snapshot failed: ${e.message}", e)
                }
            }
            11 -> {
                try {
                    activity.settingsRepository.observeSettings().collect(MainActivityCollector(activity, 3))
                } catch (e: Throwable) {
                    activity.appLogger.logError("MainActivity", "Failed to observe settings: ${e.message}", e)
                }
            }
            12 -> {
                activity.authRepository.licensePreferences.collect(MainActivityCollector(activity, 4))
            }
            13 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    StartupCoroutine2(12, activity).invoke(this)
                }
            }
            else -> {
                // This reads only the first license value, so a demo store that appears later is
                // not loaded by this branch.
                val info = activity.authRepository.licensePreferences.first()
                if (info != null && info.isExploreMode()) {
                    activity.demoStoreManager.createDemoStore()
                }
            }
        }
    }
}
