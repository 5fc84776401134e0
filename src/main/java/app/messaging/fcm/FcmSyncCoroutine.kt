/*
 * Holds an FCM data map and, when run from a coroutine, passes it to one of two handlers on the
 * messaging service.
 */
package app.messaging.fcm

import com.oblelin.datafleepos.fcm.OblelinFirebaseMessagingService

/** Hands an FCM data map to the messaging service; [variant] picks the handler. */
class FcmSyncCoroutine(
    private val variant: Int,
    private val service: OblelinFirebaseMessagingService,
    private val map: Map<String, String>,
) {
    suspend fun run() {
        // Only 0 selects the admin broadcast handler; every other value is treated as a new QR
        // order.
        when (this.variant) {
            0 -> this.service.handleAdminBroadcast(this.map)
            else -> this.service.handleNewQrOrder(this.map)
        }
    }
}
