/*
 * Watches .info/connected for one shop's presence record: whenever the client is connected it
 * registers the offline write that the server applies when the connection drops (onDisconnect),
 * and once that is accepted PresenceAttachListener marks the shop online.
 */
package presence

import app.activitytasks.PresenceAttachListener
import app.activitytasks.PresenceManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener

class ConnectionListener(
    @JvmField val manager: PresenceManager,
    @JvmField val reference: DatabaseReference,
    @JvmField val shopId: String,
    @JvmField val appVersionCode: Int?,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.getValue(Boolean::class.java) != true) return
        reference.onDisconnect()
            .setValue(mapOf("online" to false, "lastChanged" to ServerValue.TIMESTAMP))
            .addOnCompleteListener(PresenceAttachListener(manager, this, shopId, reference, appVersionCode))
    }

    override fun onCancelled(error: DatabaseError) {
        manager.logger.logWarning("PresenceManager", "Presence listener cancelled: ${error.message}", null)
    }
}
