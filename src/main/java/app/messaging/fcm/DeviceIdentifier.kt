/*
 * Works out a device id and posts device updates and events from the IO dispatcher. Each post
 * hands this instance to a separate coroutine or task object, so the work of building and sending
 * each request lives there.
 */
package app.messaging.fcm

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.o0_2
import app.auth.RegisterCoroutine
import app.auth.SuspendTask
import app.logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceIdentifier(
    private val context: Context,
    private val logger: Logger2,
) {

    @Volatile private var cachedDeviceId: String? = null

    private fun resolveDeviceId(): String {
        // Exceptions from the settings provider become null here rather than propagating.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()

        // A null or blank Android ID falls through to the make-and-model fallback.
        if (!androidId.isNullOrBlank()) return androidId

        // No usable Android ID: build one from the device's make and model.
        val fallback = "pos_${Build.MANUFACTURER}_${Build.MODEL}".replace(" ", "_")
        // Spaces become underscores: manufacturer "Acme" and model "T 2" give "pos_Acme_T_2".
        return fallback
    }

    /**
     * The o0_2 block runs on the IO dispatcher, and its result is returned to the caller.
     */
    suspend fun postDeviceUpdate(
        token: String?,
        deviceName: String?,
    ) = withContext(Dispatchers.IO, o0_2(token, this@DeviceIdentifier, deviceName, null, 8))

    suspend fun postDeviceUpdateWithExtra(
        oldName: String?,
        newName: String?,
        token: String?,
    ) = withContext(Dispatchers.IO) {
        // The argument order differs from this method's parameters: oldName comes first, then
        // token, this instance and newName.
        RegisterCoroutine(oldName, token, this@DeviceIdentifier, newName, null).run()
    }

    suspend fun postDeviceEvent(eventType: String?) = withContext(Dispatchers.IO) {
        // Runs the event task on the IO dispatcher with this instance and the event type.
        SuspendTask(this@DeviceIdentifier, eventType, null).run()
    }
}
