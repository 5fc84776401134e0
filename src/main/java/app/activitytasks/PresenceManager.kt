/*
 * Keeps one shop's presence record in Firebase Realtime Database. attach registers a listener on
 * .info/connected for the shop, and detach removes that listener and writes the record offline.
 * currentShopId, connectionListener and refreshJob are shared with PresenceAttachListener, which
 * reads and replaces them under this object's monitor, so every change to them happens while
 * synchronized on the manager.
 */
package app.activitytasks

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue

import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import presence.ConnectionListener

/**
 * Publishes a shop's presence in Firebase Realtime Database under presence/{shopId}
 * with the fields online, lastChanged (server timestamp) and appVersionCode.
 *
 * [detach] immediately writes `online = false` for the attached shop.
 */
class PresenceManager(logger: AppLogger) {
    @JvmField
    var refreshJob: Job? = null

    @JvmField
    var currentShopId: String? = null

    @JvmField
    var connectionListener: ConnectionListener? = null

    @JvmField
    val logger: AppLogger

    @JvmField
    val scope: CoroutineScope

    /**
     * Lazy, so FirebaseDatabase.getInstance runs on first use rather than when the manager is
     * built.
     */
    @JvmField
    val database: Lazy<FirebaseDatabase>

    init {
        val ioDispatcher = Dispatchers.IO
        this.logger = logger
        scope = CoroutineScope(SupervisorJob() + ioDispatcher)
        database = lazy { FirebaseDatabase.getInstance() }
    }

    @Synchronized
    fun attach(appVersionCode: Int?, shopId: String) {
        // Blank ids are ignored, and re-attaching the shop that already has a live listener is a
        // no-op.
        if (shopId.isBlank()) return
        if (shopId == currentShopId && connectionListener != null) return
        // The previous shop, if any, is written offline before the new one is tracked.
        detach()
        currentShopId = shopId
        val reference: DatabaseReference = database.value.getReference("presence").child(shopId)
        val connectedQuery: Query = database.value.getReference(".info/connected")
        val listener = ConnectionListener(this, reference, shopId, appVersionCode)
        connectedQuery.addValueEventListener(listener)
        connectionListener = listener
    }

    fun detach() {
        synchronized(this) {
            // The refresh job is cancelled even when no shop is attached; the early return below
            // then skips all database work.
            synchronized(this) {
                val job = refreshJob
                job?.cancel(null)
                refreshJob = null
            }
            val shopId = currentShopId ?: return
            val listener = connectionListener
            if (listener != null) {
                database.value.getReference(".info/connected").removeEventListener(listener)
            }
            connectionListener = null
            val reference: DatabaseReference = database.value.getReference("presence").child(shopId)
            reference.setValue(
                mapOf(
                    "online" to false,
                    "lastChanged" to ServerValue.TIMESTAMP
                )
            )
            logger.logInfo("PresenceManager", "Detached presence: online=false for shop $shopId")
            // Cleared last, so a completion arriving later fails its shop check.
            currentShopId = null
        }
    }
}
