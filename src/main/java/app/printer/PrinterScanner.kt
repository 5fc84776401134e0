/*
 * Builds sorted lists of selectable printer options from paired Bluetooth devices and attached USB
 * devices, using the shared PrinterManager for permissions, the Bluetooth adapter and the USB
 * manager. Bluetooth results are wrapped in a Result, so a missing permission or missing hardware
 * reaches the caller as a failure value instead of a thrown exception.
 */
package app.printer

import android.annotation.SuppressLint
import app.util2.BluetoothClassMatcher

class PrinterScanner(private val connector: PrinterManager) {
    @SuppressLint("MissingPermission")
    suspend fun scanBluetooth(): Result<List<PrinterDeviceOption>> {
        // This check runs before the adapter is touched, and the MissingPermission suppression
        // above relies on this early return.
        if (!connector.hasBluetoothPermission()) {
            return Result.failure(IllegalStateException("Bluetooth permission is required to read paired printers."))
        }

        val adapter = connector.getBluetoothAdapter() ?: return Result.failure(IllegalStateException("Bluetooth is not available on this device."))
        // An empty bonded set still succeeds with an empty list; likely printers sort first, then
        // everything sorts by lowercase display name.
        val options = adapter.bondedDevices.orEmpty()
            .map { device ->
                val name = device.name ?: "Bluetooth printer"
                // A device whose name contains InnerPrinter, in any case, gets a fixed label and
                // always counts as a likely printer.
                val isBuiltInPrinter = name.contains("InnerPrinter", ignoreCase = true)
                PrinterDeviceOption(
                    connectionType = "BLUETOOTH",
                    displayName = if (isBuiltInPrinter) "Built-in Handheld Printer (InnerPrinter)" else name,
                    description = device.address,
                    bluetoothAddress = device.address,
                    likelyPrinter = isBuiltInPrinter || BluetoothClassMatcher.matches(
                        deviceClass = device.bluetoothClass?.majorDeviceClass,
                        type = device.type
                    )
                )
            }
            .sortedWith(
                compareByDescending<PrinterDeviceOption> { it.likelyPrinter }
                    .thenBy { it.displayName.lowercase() }
            )
        return Result.success(options)
    }

    fun scanUsb(): List<PrinterDeviceOption> {
        // Only devices for which findWritableEndpoint returns an endpoint are offered, and they
        // sort by lowercase name alone.
        return connector.getUsbManager().deviceList.values
            .filter { device -> connector.findWritableEndpoint(device) != null }
            .map { device ->
                PrinterDeviceOption(
                    connectionType = "USB",
                    displayName = device.productName ?: "USB printer",
                    description = "Vendor ${device.vendorId} Product ${device.productId}",
                    usbVendorId = device.vendorId,
                    usbProductId = device.productId
                )
            }
            .sortedWith(NameComparator())
    }
}
