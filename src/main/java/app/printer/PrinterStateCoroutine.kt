/*
 * Builds suspend blocks that read the current settings on every run. One derives a connection
 * state from the configured connection type; the other runs a test print against the primary
 * endpoint.
 */
package app.printer

import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Determines the state of the configured printer and reports it under the "printer_state" key.
 */
internal fun PrinterManager.connectionStateTask(): suspend CoroutineScope.() -> ConnectionState = {
    val settings: SettingsEntity = settingsRepository.getSettings()
    val state = when (settings.printerConnectionType) {
        "BLUETOOTH" -> bluetoothState(settings)
        "USB" -> {
            // Ready when a device with the configured vendor and product id is attached.
            val vendorId = settings.usbVendorId
            val productId = settings.usbProductId
            // Both ids must be set; if either is missing the state is DISCONNECTED, even when a
            // matching device is attached.
            if (vendorId != null && productId != null &&
                getUsbManager().deviceList.values.any { it.vendorId == vendorId && it.productId == productId }
            ) {
                ConnectionState.READY
            } else {
                ConnectionState.DISCONNECTED
            }
        }
        "BUILT_IN" -> if (builtInPrinter.isAvailable()) ConnectionState.READY else ConnectionState.DISCONNECTED
        else -> ConnectionState.DISCONNECTED
    }
    logger.setCrashKey("printer_state", state.name)
    state
}

/**
 * Runs a check of the configured printer endpoint on the IO dispatcher.
 */
internal fun PrinterManager.endpointTask(): suspend CoroutineScope.() -> PrintResult = {
    val endpoint = settingsRepository.getSettings().toPrinterConfig()
    withContext(Dispatchers.IO) {
        // Only the test print runs on the IO dispatcher; the settings are loaded first in the
        // caller's context.
        testPrint(endpoint)
    }
}
