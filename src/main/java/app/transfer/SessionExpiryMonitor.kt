/*
 * Polls a stored start time until seven minutes have passed, then runs the expiry task with the
 * session and panel (the expiry step: the explore shop's demo data is purged, then the panel's
 * callback runs). When no start time is stored, the current clock time is written and used, so
 * the countdown begins on the first call.
 */
package app.transfer

import androidx.datastore.preferences.core.edit
import app.license.PreferenceKeys
import app.license.PurchaseSyncStore
import app.license.getSessionDataStore
import app.menu.SystemClock2
import app.model.ShopInfo
import app.repository.AppContainer
import app.repository.AuthRepository
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 7-minute session watchdog; runs the expiry task once the time since the
 * stored start time has run out.
 */
class SessionExpiryMonitor(
    val sessionPreferences: PurchaseSyncStore,
    val demoStoreManager: AppContainer,
    authRepository: AuthRepository,
    val clock: SystemClock2,
) {
    val sessionFlow: Flow<ShopInfo?> = authRepository.licensePreferences
    var monitorJob: Job? = null

    suspend fun monitorSession(session: ShopInfo, panel: suspend () -> Unit) {
        while (true) {
            // A cancelled job returns here without running the expiry task.
            if (coroutineContext[Job]?.isActive == false) return
            // No start time stored yet: store the current time.
            val startTime = sessionPreferences.getPendingSyncFlag() ?: run {
                val now = clock.timeMillis()
                sessionPreferences.context.getSessionDataStore().edit { it[PreferenceKeys.exploreModeStartTime] = now }
                now
            }
            val sevenMinutesMs = 7 * 60 * 1000L
            // For example, start 1,000,000 ms and now 1,300,000 ms give 1,420,000 - 1,300,000 =
            // 120,000 ms left.
            val remaining = (startTime + sevenMinutesMs) - clock.timeMillis()
            if (remaining <= 0) break
            // Capping the wait at 10 s re-reads the stored start time and clock often; with 3,000
            // ms left it waits just 3,000.
            delay(minOf(remaining, 10_000L))
        }
        // The expiry runs to its end even if the watchdog is cancelled meanwhile: the explore shop's
        // demo data is purged, then the panel's expiry step runs.
        withContext(NonCancellable) {
            demoStoreManager.withIoContext(session.shopId)
            panel()
        }
    }
}
