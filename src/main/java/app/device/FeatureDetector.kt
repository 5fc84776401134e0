/*
 * Builds a DeviceCapabilities snapshot from the package manager's system feature flags and the
 * Bluetooth adapter, querying the device afresh on every call.
 */
package app.device

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager

class FeatureDetector(val context: Context) {
    fun detectFeatures(): DeviceCapabilities {
        val packageManager = context.packageManager
        
        // Check Bluetooth
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Bluetooth counts as present whenever an adapter exists, enabled or not; a missing
        // service, or one that is not a BluetoothManager, yields false.
        val bluetoothAdapter = bluetoothManager?.adapter
        val hasBluetooth = bluetoothAdapter != null
        
        // Check USB Host
        val hasUsbHost = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
        
        // Check NFC
        val hasNfc = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
        
        // Check Camera
        val hasFrontCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        
        // Check WiFi
        val hasWifi = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

        // hasFrontCamera is set from FEATURE_CAMERA_ANY, so any camera on the device makes it
        // true.
        return DeviceCapabilities(hasWifi, hasBluetooth, hasUsbHost, hasNfc, hasFrontCamera)
    }
}
