/*
 * Tells from a paired Bluetooth device's class whether it is likely a printer, so printer pickers
 * can list printers first.
 */
package app.util2

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

object BluetoothClassMatcher {
    /**
     * Imaging devices (the class printers report) match, and so do uncategorized classic devices,
     * which is how many portable thermal printers present themselves. Low-energy-only devices
     * never match, since receipt printers print over classic SPP.
     */
    fun matches(deviceClass: Int?, type: Int): Boolean {
        if (type == BluetoothDevice.DEVICE_TYPE_LE) return false
        return deviceClass == BluetoothClass.Device.Major.IMAGING ||
            deviceClass == BluetoothClass.Device.Major.UNCATEGORIZED
    }
}
