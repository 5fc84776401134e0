/*
 * The refresh job of an attached shop's presence: while the manager still tracks the same shop,
 * it rewrites the online record every five minutes, so lastChanged stays current.
 */
package presencework

import app.activitytasks.PresenceManager
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

class PresenceRefreshBlock(
    val manager: PresenceManager,
    val shopId: String,
    val appVersionCode: Int?,
) {
    suspend fun run() {
        while (coroutineContext.isActive) {
            delay(5 * 60 * 1000L)
            if (manager.currentShopId != shopId) return
            manager.database.value.getReference("presence").child(shopId).setValue(
                mapOf("online" to true, "lastChanged" to ServerValue.TIMESTAMP, "appVersionCode" to appVersionCode)
            )
        }
    }
}
