/*
 * Bridges a USB permission broadcast to a suspended coroutine by resuming the given continuation
 * for the matching device. A granted permission resumes it normally, and a denial fails it with a
 * SecurityException.
 */
package app.printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class UsbPermissionReceiver(
    private val device: UsbDevice,
    private val continuation: CancellableContinuation<Unit>,
    private val connector: PrinterManager
) : BroadcastReceiver() {
    override fun onReceive(receiverContext: Context, intent: Intent) {
        // Android 13 and later use the typed extra lookup, while older versions need the
        // deprecated one.
        val receivedDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        }
        // Broadcasts with another action or for another device id are ignored, and the receiver
        // stays registered.
        if (intent.action != "com.oblelin.datafleepos.USB_PERMISSION" || receivedDevice?.deviceId != device.deviceId) return
        // runCatching keeps a failed unregister from stopping the resume below.
        runCatching { connector.context.unregisterReceiver(this) }
        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        // The continuation is skipped if it was already cancelled or resumed, so it is never
        // resumed twice.
        if (continuation.isActive) {
            if (granted) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(SecurityException("USB permission denied by user."))
            }
        }
    }
}
