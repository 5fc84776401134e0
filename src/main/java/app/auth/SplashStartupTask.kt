/*
 * Runs the splash-screen startup sequence using the collaborators held by the session view model.
 * It reports progress through updateState and finishes by writing one final SplashUiState to
 * uiState. Steps run in a fixed order: refresh the stored day number, open the database, read the
 * local session, and return early for no session, a demo session or a lost remote sign-in. After
 * that it does housekeeping, may start a sync, and chooses between the setup wizard and the POS.
 * Any failure not handled inside ends in the outer onFailure, which sets a recovery state;
 * cancellation is rethrown instead.
 */
package app.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.license.PreferenceKeys
import app.license.sessionDataStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblelin.datafleepos.data.local.db.AppDatabase
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/**
 * Keeps no state of its own; every value it reads or writes belongs to the given view model.
 */
internal class SplashStartupTask(
    private val viewModel: SessionViewModel
) {
    suspend fun run() {
        with(viewModel) {
            runCatching {
                // Day number since the epoch; stored again when it changed since the last launch
                val today = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
                val currentSD = sessionPreferences.getSyncVersion()

                // The value is written only when it differs, so a launch on the same day makes no
                // DataStore edit.
                if (currentSD != today) {
                    sessionPreferences.context.sessionDataStore.edit { preferences ->
                        preferences[PreferenceKeys.lastSplashDay] = today
                    }
                }

                updateState(8, "Starting secure workspace")
                // The database is opened on the IO dispatcher before any repository is queried.
                withContext(dispatchersProvider.io) {
                    demoStoreManager.appDatabase.openHelper.writableDatabase
                }

                updateState(28, "Checking shop session")
                // Takes the flow's current value; null means no session is stored on this device.
                val localSession = authRepository.syncFlow.first()

                updateState(55, "Preparing local POS data")
                if (localSession == null) {
                    updateState(72, "Checking internet access")
                    uiState.value = if (authRepository.networkMonitor.isOnline()) {
                        SplashUiState(loading = false, progressPercent = 100, message = "Ready", routeToLogin = true)
                    } else {
                        SplashUiState(
                            loading = false,
                            progressPercent = 100,
                            message = "First login requires internet on this device.",
                            routeToLogin = true,
                            requiresInternetMessage = true
                        )
                    }
                    return
                }

                // A demo session found at startup is always ended, and the user is sent back to
                // sign-in.
                if (localSession.isExploreMode()) {
                    demoStoreManager.purgeDemoStore(localSession.shopId)
                    uiState.value = SplashUiState(
                        false,
                        100,
                        "Demo session ended. Sign in or start a new explore session.",
                        routeToLogin = true
                    )
                    return
                }

                // This check runs only when online, so an offline device keeps its local session
                // and goes on to the POS.
                if (!localSession.isExploreMode() && authRepository.networkMonitor.isOnline()) {
                    val uid = authRepository.firebaseAuthDataSource.currentUser()?.uid
                    // A missing remote user forces a local sign-out.
                    if (uid == null) {
                        withContext(dispatchersProvider.io) {
                            authRepository.signOut("session_expired")
                        }
                        uiState.value = SplashUiState(
                            loading = false,
                            progressPercent = 100,
                            message = "Session expired. Sign in to continue.",
                            routeToLogin = true
                        )
                        return
                    }
                }

                // Scheduling and pruning each sit in their own runCatching, so a failure in either
                // never stops startup.
                runCatching { closingSummaryScheduler.scheduleClosingSummary() }
                runCatching {
                    // The Long literal keeps the product in Long: 90 days is 7,776,000,000 ms,
                    // which is more than Int.MAX_VALUE.
                    val cutoff = System.currentTimeMillis() - (90L * 24 * 60 * 60 * 1000)
                    notificationDao?.deleteOlderThan(cutoff, localSession.shopId)
                }

                // A flag that was never set reads as false, so analytics and sync stay off until
                // acceptance is recorded.
                val privacyAccepted = sessionPreferences.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .getBoolean("privacy_policy_accepted", false)

                if (localSession.isExploreMode() || !privacyAccepted) {
                    if (localSession.isExploreMode()) {
                        telemetryScheduler.prepareDemo(localSession.shopId)
                    }
                } else {
                    runCatching { FirebaseAnalytics.getInstance(sessionPreferences.context).setAnalyticsCollectionEnabled(true) }
                    telemetryScheduler.schedule()
                    updateState(75, "Syncing workspace")
                    // The sync runs on syncManager's own scope, so it can go on after the splash
                    // finishes when nothing awaits it.
                    val initialSync = syncManager.scope.async { syncManager.performSync() }
                    val hasProducts = runCatching { productRepository.countProducts() > 0 }.getOrDefault(false)
                    if (!hasProducts) {
                        // Without local products, give the first sync a short head start
                        runCatching { withTimeoutOrNull(8000L) { initialSync.await() } }
                            .onFailure { if (it is CancellationException) currentCoroutineContext().ensureActive() }
                    }
                    // Called whether the sync finished, timed out or failed.
                    telemetryScheduler.markReady()
                }

                runCatching {
                    val settings = settingsRepository.getSettings()
                    val productCount = productRepository.countProducts()
                    val setupCompleted = settings.hasCompletedSetup
                    // Example: setup not completed and 0 products opens the wizard; setup not
                    // completed and 5 products marks setup done and opens the POS.
                    val needsWizard = !setupCompleted && productCount <= 0
                    if (!setupCompleted && !needsWizard) {
                        // Products already exist, so the setup wizard is no longer needed
                        settingsRepository.saveSettings(settings.copy(hasCompletedSetup = true))
                    }
                    updateState(88, if (needsWizard) "Opening Setup Wizard" else "Opening POS")
                    uiState.value = if (needsWizard) {
                        SplashUiState(loading = false, progressPercent = 100, message = "Ready", routeToWizard = true)
                    } else {
                        SplashUiState(loading = false, progressPercent = 100, message = "Ready", routeToPos = true)
                    }
                }.onFailure { throwable ->
                    logger.logError(
                        "SplashViewModel",
                        "Failed to load initial settings or product count: ${throwable.message}",
                        throwable
                    )
                    // Unless the keystore recovery flag is set, the error is rethrown to the outer
                    // handler.
                    if (!databaseEncryptionManager.prefs().getBoolean("keystore_recovery_required", false)) {
                        throw throwable
                    }
                    uiState.value = SplashUiState(
                        false,
                        100,
                        "Storage recovery in progress. Please restart your device.",
                        routeToLogin = true
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Catches failures from every step above, including the database open and the
                // session read.
                logger.logError("SplashViewModel", "Secure startup preparation failed: ${throwable.message}", throwable)
                uiState.value = SplashUiState(
                    false,
                    100,
                    "Your protected store data needs recovery. Please restart your device or contact support.",
                )
            }
        }
    }
}
