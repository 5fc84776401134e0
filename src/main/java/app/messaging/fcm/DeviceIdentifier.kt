/*
 * Works out this device's id and keeps its messaging registration under the shop in Firestore
 * (shops/{shopId}/devices/{deviceId}): registered with a token, again when the token changes, and
 * removed at logout. The registration write itself is registerDevice.
 */
package app.messaging.fcm

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.auth.registerDevice
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceIdentifier(
    private val context: Context,
    val logger: AppLogger,
) {

    /** The last registration written (shop:user:token:device), so an unchanged one is not written again. */
    @Volatile var cachedDeviceId: String? = null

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
     * A refreshed messaging token re-registers this device for the signed-in shop; without a
     * session there is nothing to register.
     */
    suspend fun setFcmToken(token: String) {
        val shop = PurchaseSyncStore(context).syncFlow.first() ?: return
        if (shop.isLocalOnly()) return
        registerToken(token, shop.shopId)
    }

    /** Registers this device under the shop with the token (see registerDevice). */
    @JvmName("postDeviceUpdate") // HelperStepAContinuation (Java) calls it under its first-commit name.
    suspend fun registerToken(token: String, shopId: String): Result<Unit> = withContext(Dispatchers.IO) {
        val userId = PurchaseSyncStore(context).syncFlow.first()?.userId.orEmpty()
        registerDevice(shopId, token, userId, this@DeviceIdentifier)
    }

    /**
     * Removes this device's registration from the shop (at logout), so the shop's messages stop
     * reaching it. The failure, if any, is the Result's.
     */
    @JvmName("postDeviceEvent") // HelperStepCContinuation (Java) calls it under this name.
    suspend fun postDeviceEvent(shopId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            FirebaseFirestore.getInstance()
                .collection("shops").document(shopId)
                .collection("devices").document(resolveDeviceId())
                .delete()
                .await()
            cachedDeviceId = null
        }
    }

    companion object {
        /** The id the device is registered under. */
        @JvmStatic
        fun resolveDeviceId(identifier: DeviceIdentifier): String = identifier.resolveDeviceId()
    }
}
