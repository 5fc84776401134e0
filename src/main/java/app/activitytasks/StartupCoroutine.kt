/*
 * Sets up a shop session from MainActivity's services. runStartup works on a ShopInfo it is given,
 * while runOnStarted reads the current shop from authRepository itself and exits early unless the
 * coroutine is active and the Activity is at least STARTED. Both attach realtime sync for
 * non-local shops, log a presence event and register the device token. runOnStarted also schedules
 * telemetry and sync work. runForgotPin sends the shop ID to support through a view intent.
 */
package app.activitytasks

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import app.auth.registerDevice
import app.model.ShopInfo
import com.google.firebase.messaging.FirebaseMessaging
import com.oblelin.datafleepos.MainActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * StartupCoroutine - Suspendable tasks run by MainActivity for shop session setup, sync and support contact.
 */
class StartupCoroutine(private val activity: MainActivity) {

    /**
     * A non-null info with a blank shop ID, or with the privacy flag unset, matches neither
     * branch, so current sync and presence state is left as it is.
     */
    suspend fun runStartup(info: ShopInfo?) {
        val prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        if (prefs.getBoolean("privacy_policy_accepted", false) && info != null && !info.shopId.isBlank()) {
            val sid = info.shopId
            if (!info.isLocalOnly()) {
                activity.realtimeFirestoreSyncManager.startSync(sid)
            }
            activity.presenceManager.attach(139, sid)
            if (!info.isLocalOnly()) {
                registerDevice(sid, messagingToken(), info.userId, activity.deviceTokenManager)
            }
        } else if (info == null) {
            activity.realtimeFirestoreSyncManager.stopListeners()
            activity.presenceManager.detach()
        }

        // This step does not check the privacy flag. The reconciler job runs on its own
        // application scope, so runStartup does not wait for it. The coroutineScope block suspends
        // until reconcileWithLicense finishes.
        if (info != null && !info.shopId.isBlank() && !info.isLocalOnly()) {
            val reconciler = activity.playPurchaseReconciler
            reconciler.applicationScope.launch(reconciler.ioDispatcher) {
                reconciler.reconcilePurchases(info.shopId, null)
            }
            coroutineScope {
                activity.reconcileWithLicense(info)
            }
        }
    }

    suspend fun runOnStarted() {
        // first() suspends until currentShop emits once, and every check below uses that single
        // snapshot.
        val info = activity.authRepository.licensePreferences.first()
        // Only continue while still active and the Activity is at least started
        if (!currentCoroutineContext().isActive || activity.lifecycle.currentState < Lifecycle.State.STARTED || info == null) {
            return
        }
        val sid = info.shopId
        if (sid.isBlank()) {
            return
        }
        if (!info.isLocalOnly()) {
            activity.realtimeFirestoreSyncManager.startSync(sid)
        }
        activity.presenceManager.attach(139, sid)
        // Local shops stop here, so they get the presence event but no token registration and no
        // telemetry or sync scheduling.
        if (info.isLocalOnly()) {
            return
        }
        registerDevice(sid, messagingToken(), info.userId, activity.deviceTokenManager)

        activity.telemetryScheduler.schedule()
        activity.syncScheduler.schedulePeriodicSync()
        val syncManager = activity.syncManager
        // syncNow is launched on the sync manager's own scope, so this method returns without
        // waiting for it. The immediate enqueue below is requested as well.
        syncManager.scope.launch {
            syncManager.syncNow()
        }
        activity.syncScheduler.enqueueSyncNow()
    }

    /** The device's messaging token, or "" when messaging is not available (registerDevice then skips). */
    private suspend fun messagingToken(): String =
        runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull().orEmpty()

    suspend fun runForgotPin() {
        val info = activity.authRepository.licensePreferences.first()
        // If info is null, the template inserts the text null as the shop ID.
        val waMessage = "Hi Acme Support, I forgot the Staff Mode PIN for shop ID: ${info?.shopId}. Please help unlock my terminal."
        val waUri = Uri.parse("https://wa.me/15550100123?text=${Uri.encode(waMessage)}")
        val intent = Intent(Intent.ACTION_VIEW, waUri)
        // runCatching swallows any failure to start the intent, such as no app being able to
        // handle it, so nothing is shown to the user.
        runCatching { activity.startActivity(intent) }
    }
}
