/*
 * Runs when a Firebase write completes. If the manager still tracks the same connection listener
 * and shop, it marks that shop online and restarts the manager's refresh job; a stale completion
 * does nothing.
 */
package app.activitytasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue

import presence.ConnectionListener
import presencework.PresenceRefreshBlock

import kotlinx.coroutines.launch

/**
 * Marks the shop online once the pending write completes, provided [manager] is still
 * attached to the same listener and shop.
 */
class PresenceAttachListener(
    @JvmField val manager: PresenceManager,
    @JvmField val listener: ConnectionListener,
    @JvmField val shopId: String,
    @JvmField val reference: DatabaseReference,
    @JvmField val appVersion: Int?,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        synchronized(manager) {
            // The identity check on the listener means a completion from an earlier attach, after
            // a detach or a change of shop, changes nothing.
            if (manager.connectionListener === listener && manager.currentShopId == shopId) {
                reference.setValue(
                    mapOf(
                        "online" to true,
                        "lastChanged" to ServerValue.TIMESTAMP,
                        "appVersionCode" to appVersion
                    )
                )
                manager.logger.logInfo("PresenceManager", "Attached presence: online=true for shop $shopId (v$appVersion)")
                // Re-entering the manager's monitor is allowed because JVM locks are reentrant.
                // The old job is cancelled before its replacement is stored.
                synchronized(manager) {
                    val job = manager.refreshJob
                    job?.cancel(null)
                    manager.refreshJob = manager.scope.launch {
                        PresenceRefreshBlock(manager, shopId, appVersion).run()
                    }
                }
            }
        }
    }
}
