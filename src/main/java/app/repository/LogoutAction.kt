/*
 * Runs the logout sequence against the shared AuthRepository. It first does best-effort remote
 * cleanup: it marks the merchant offline and unregisters this device's push token for the shop,
 * with each remote call capped at 3 seconds. It then clears local session state, signs out and
 * cancels scheduled sync, telemetry and backup work. The shop snapshot and current-user check are
 * taken before signOut, so the remote calls still run with a live session. A failure or timeout in
 * any remote step is only logged, and logout always continues.
 */
package app.repository

import androidx.work.Operation
import app.logging.Logger2
import app.model.ShopInfo
import app.sync.SyncScheduler
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class LogoutAction(
    private val explicit: Boolean,
    private val repository: AuthRepository,
) {
    /**
     * The returned Operation is only the final tag cancellation, so a caller that awaits it does
     * not wait on the other cancellations.
     */
    suspend operator fun invoke(scope: CoroutineScope): Operation {
        if (explicit) {
            // Only explicit logouts set this flag, and nothing in this method clears it again.
            repository.isRegistrationInFlight.set(true)
        }
        Logger.logInfo(
            "AuthRepository",
            "Clearing local session (explicit=$explicit) and sync work during logout while keeping local shop data.",
        )
        // This snapshot is read once, and both remote blocks below rely on it rather than
        // re-reading after state changes.
        val currentShopInfo = repository.shopInfoFlow.first()
        val hasCurrentUser = repository.authClient.currentUser() != null
        // All four conditions must hold; for example, a shop already flagged offline skips this
        // call even when the device is online.
        if (currentShopInfo != null && !currentShopInfo.isOffline && hasCurrentUser && repository.networkMonitor.isOnline()) {
            // withTimeoutOrNull returns null on timeout instead of throwing, so a slow call is
            // dropped silently here; runCatching only covers errors thrown by the call itself.
            runCatching {
                withTimeoutOrNull(
                    timeMillis = 3_000L,
                    block = {
                        repository.markMerchantOffline()
                    },
                )
            }.onFailure {
                Logger.logInfo("AuthRepository", "Unable to mark merchant offline during logout: ${it.message}")
            }
        }
        if (currentShopInfo != null) {
            val shopId = currentShopInfo.shopId
            // An offline shop, a blank shop id or no signed-in user skips unregistering without
            // any log entry.
            if (!currentShopInfo.isOffline && shopId.isNotBlank() && hasCurrentUser) {
                if (!repository.networkMonitor.isOnline()) {
                    Logger.logInfo("AuthRepository", "Offline at logout; skipping FCM unregister for $shopId.")
                } else {
                    // A null result means the unregister call did not finish within the timeout.
                    val unregisterResult =
                        withTimeoutOrNull(
                            timeMillis = 3_000L,
                            block = {
                                val token =
                                    runCatching {
                                        // A failed token read becomes null, and a null or blank
                                        // token exits the block early with Unit, so it is never
                                        // mistaken for a timeout.
                                        repository.messaging.getTokenOrNull()
                                    }.onFailure {
                                        Logger.logWarning(
                                            "AuthRepository",
                                            "Unable to read FCM token during logout: ${it.message}",
                                            it,
                                        )
                                    }.getOrNull()
                                        ?.takeIf { token -> token.isNotBlank() }
                                        ?: return@withTimeoutOrNull
                                repository.deviceTokenManager
                                    .postDeviceEvent(
                                        shopId = shopId,
                                    ).onFailure {
                                        // An unregister failure returns a failed Result, not null,
                                        // so it is logged here and not reported as a timeout.
                                        Logger.logInfo(
                                            "AuthRepository",
                                            "Unable to unregister FCM device during logout: ${it.message}",
                                        )
                                    }
                            },
                        )
                    // Only a timeout yields null, because every path that finishes the block
                    // returns Unit or a Result.
                    if (unregisterResult == null) {
                        Logger.logWarning(
                            "AuthRepository",
                            "Unregistering FCM device timed out after 3000ms; signing out anyway.",
                            null,
                        )
                    }
                }
            }
        }
        // Stopping listeners is wrapped so that a failure cannot prevent the sign-out and work
        // cancellation that follow.
        runCatching {
            repository.realtimeSyncManager.get().stopListeners()
        }.onFailure {
            Logger.logInfo("AuthRepository", "Unable to stop realtime listeners during logout: ${it.message}")
        }
        repository.purchaseSyncStore.clearProductDrafts()
        // Auth state is published as false before the client signs out.
        repository.authState.value = false
        repository.firebaseAuthDataSource.signOut2()
        val syncScheduler = repository.syncScheduler
        // The shop id comes from the scheduler's own store, not the earlier snapshot, so shop work
        // is cancelled even when that snapshot was null.
        val cachedShopInfo = syncScheduler.shopInfoStore.current()
        if (cachedShopInfo != null) {
            syncScheduler.cancelShopWork(cachedShopInfo.shopId)
        }
        syncScheduler.shopInfoStore.clearSession()
        val telemetryWorkManager = repository.telemetryScheduler.workManager
        // Both unique telemetry jobs and the backup job are cancelled by name, and the remaining
        // work is cancelled by tag.
        telemetryWorkManager.cancelUniqueWork("oblelin_pos_telemetry_now")
        telemetryWorkManager.cancelUniqueWork("oblelin_pos_telemetry")
        repository.backupScheduler.workManager.cancelUniqueWork("oblelin_pos_backup")
        repository.workManager.cancelAllWorkByTag("retail_pos_sync_tag")
        return repository.workManager.cancelAllWorkByTag("oblelin_pos_telemetry_tag")
    }
}

// The names this file's calls use.
private typealias Logger = Logger2

private val AuthRepository.shopInfoFlow get() = licensePreferences

private val AuthRepository.authClient get() = firebaseAuthDataSource

private val AuthRepository.purchaseSyncStore get() = sessionPreferences

private val AuthRepository.messaging: FirebaseMessaging get() = FirebaseMessaging.getInstance()

private suspend fun FirebaseMessaging.getTokenOrNull(): String? = token.await()

/** A local-only (explore) shop has no merchant record or device registration to update. */
private val ShopInfo.isOffline: Boolean get() = isLocalOnly()

private val SyncScheduler.shopInfoStore get() = sessionContext

private fun app.transfer.SessionManager.current() = getActiveSession()
