/*
 * Builds a printer endpoint from the requested connection type, formats a fixed one-line kitchen
 * ticket and sends it through printerManager, then reports the outcome as a text message on
 * printerErrors. The value passed as timeout is used as paperWidthMm for both the endpoint and the
 * ticket layout. For a network printer, the displayName argument is used as the IP address and the
 * label is fixed. Nothing is thrown to the caller: every outcome ends as one emitted message.
 */
package app.settings.ui

import app.model.CartItem
import app.printer.PrinterEndpoint
import app.printer.ThermalPrintFormatter

/**
 * Prints a test ticket on the kitchen printer and emits the outcome to [SettingsViewModel.printerErrors].
 *
 * For Bluetooth and USB printers the selected [SettingsViewModel.selectedPrinterOption] wins over the
 * stored kitchen printer settings; a network printer uses the given address and port.
 */
internal suspend fun SettingsViewModel.runKitchenTestPrintJob(
    connectionType: String,
    displayName: String,
    port: Int,
    timeout: Int
) {
    // runCatching covers endpoint building, formatting and printing, so an exception from any of
    // them ends in onFailure rather than escaping the suspend call.
    Result.runCatching {
        // settings may be null; every fallback goes through a safe call, so missing settings leave
        // the address or ids null and the name as "".
        val settings = uiState.value.settings
        val kOption = selectedPrinterOption

        // For Bluetooth and USB each field is taken from selectedPrinterOption first, then from the stored
        // settings: option address A and stored address B gives A, and a null option gives B.
        val endpoint = when (connectionType) {
            "BLUETOOTH" -> PrinterEndpoint(
                connectionType        = "BLUETOOTH",
                displayName           = kOption?.displayName ?: settings?.kitchenPrinterDisplayName ?: "",
                bluetoothAddress      = kOption?.bluetoothAddress ?: settings?.kitchenBluetoothPrinterAddress,
                paperWidthMm          = timeout
            )
            "USB" -> PrinterEndpoint(
                connectionType        = "USB",
                displayName           = kOption?.displayName ?: settings?.kitchenPrinterDisplayName ?: "",
                usbVendorId           = kOption?.usbVendorId ?: settings?.kitchenUsbVendorId,
                usbProductId          = kOption?.usbProductId ?: settings?.kitchenUsbProductId,
                paperWidthMm          = timeout
            )
            "NETWORK" -> PrinterEndpoint(
                connectionType        = "NETWORK",
                displayName           = "Kitchen Network Printer",
                networkIp             = displayName,
                networkPort           = port,
                paperWidthMm          = timeout
            )
            else -> {
                // Any other type: use the stored kitchen printer config if available,
                // otherwise only the passed connection type.
                settings?.toKitchenPrinterConfig()?.let { config ->
                    PrinterEndpoint(
                        connectionType   = config.connectionType,
                        displayName      = config.displayName,
                        bluetoothAddress = config.bluetoothAddress,
                        usbVendorId      = config.usbVendorId,
                        usbProductId     = config.usbProductId,
                        networkIp        = config.networkIp,
                        networkPort      = config.networkPort,
                        paperWidthMm     = timeout
                    )
                } ?: PrinterEndpoint(
                    connectionType   = connectionType,
                    paperWidthMm     = timeout
                )
            }
        }

        // A fixed item with price 0 and quantity 2 makes every test ticket identical and
        // independent of the real menu.
        val testOrder = listOf(
            CartItem(
                productId       = "test_item_1",
                productName     = "Sample Dish (Kitchen Test)",
                unitPrice       = 0.0,
                quantity        = 2.0,
                measurementUnit = "pcs"
            )
        )

        // The same width is given to the formatter as to the endpoint, so the line layout matches
        // the paper it is sent to.
        val payload = ThermalPrintFormatter.formatKitchenTicket(
            tableName            = "TABLE 1",
            orderType            = "Dine-in",
            ticketNumber         = "TEST-01",
            items                = testOrder,
            paperWidthMm         = timeout,
            note                 = "Kitchen Printer Test"
        )

        // The print result becomes the value of runCatching and is read in onSuccess.
        printerManager.runPrintJob(
            payload  = payload,
            endpoint = endpoint
        )
    }.onSuccess { result ->
        val msg = result.message
            ?: if (result.success) "Kitchen test ticket sent! \u2713" else "Kitchen test print failed."
        // The printer's own message takes priority; without one, the success flag picks the text,
        // so success with a null message reports "Kitchen test ticket sent! ✓". A print that
        // returns success false still arrives here, and only exceptions reach onFailure, which
        // falls back to "check connection" when the error has no message.
        printerErrors.emit(msg)
    }.onFailure { error ->
        printerErrors.emit("Kitchen test failed: ${error.localizedMessage ?: "check connection"}")
    }
}
