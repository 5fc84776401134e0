/*
 * OUT OF THE BUILD (README names it): SettingsViewModel.configureBuiltInPrinter, moved verbatim from
 * PrinterSetupCollector.kt. No file calls it, and it names printer members that the tree does not
 * hold (PrinterManager.readBuiltInStatus/queryConnectionState, SettingsViewModel.printTestReceipt,
 * SettingsEntity.printerWidthMm); the printer setup screen configures printers through its own
 * handlers (app/settings/ui).
 */
package app.dashboard

import app.printer.PrinterDeviceOption
import app.settings.ui.SettingsViewModel
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Picks the best printer, saves it to the settings and prints a test receipt,
 * reporting progress through [onProgress].
 */
suspend fun SettingsViewModel.configureBuiltInPrinter(onProgress: (String) -> Unit) {
    val builtIn = printerManager.readBuiltInStatus()
    val connected = printerManager.queryConnectionState()
    // A failed built-in status read is treated as an empty device list, not an error.
    val discovered = builtIn.getOrDefault(emptyList())

    // Selection priority: a discovered option named like "InnerPrinter", then a synthetic BUILT_IN
    // option if the built-in printer is available, then the first connected device, then the only
    // likely printer. singleOrNull yields null when two or more are likely.
    var selected = discovered.firstOrNull { option ->
        option.displayName.contains("InnerPrinter", ignoreCase = true)
    }
    val likelyPrinters = discovered.filter { it.likelyPrinter }

    if (selected == null) {
        selected = (if (printerManager.builtInPrinter.isAvailable()) {
            PrinterDeviceOption(
                connectionType = "BUILT_IN",
                displayName = "Built-in printer",
                description = "This device's own receipt printer",
            )
        } else {
            null
        }) ?: connected.firstOrNull()
            ?: likelyPrinters.singleOrNull()
    }

    // Example: no match, no built-in printer, nothing connected and 3 likely printers produce
    // "Found 3 Bluetooth printers…", and the function returns without saving.
    if (selected == null) {
        onProgress(
            if (likelyPrinters.size > 1) {
                "Found ${likelyPrinters.size} Bluetooth printers. Tap Select Printer and choose yours."
            } else {
                "No thermal printer found. Turn on Bluetooth and pair your printer in Android Settings."
            }
        )
        return
    }

    val displayName = selected.displayName
    val isInnerPrinter = displayName.contains("InnerPrinter", ignoreCase = true)
    // The width is 80 only for a name without "InnerPrinter" that contains "80" or "3inch",
    // otherwise 58; "Printer80" gives 80, but "InnerPrinter 80" gives 58.
    val widthMm = if (!isInnerPrinter
        && (displayName.contains("80", ignoreCase = true) || displayName.contains("3inch", ignoreCase = true))
    ) 80 else 58

    val resolvedName = if (isInnerPrinter) {
        "Built-in Handheld Printer (InnerPrinter)"
    } else {
        displayName
    }

    // device is only used for the name in the progress message below.
    val device = selected.copy(displayName = resolvedName)

    // Only the printer fields are replaced; every other setting keeps its loaded value, and a
    // fresh SettingsEntity is used when none is loaded.
    val updated = (uiState.value.settings ?: SettingsEntity("")).copy(
        printerConnectionType       = selected.connectionType,
        printerWidthMm              = widthMm,
        printerDisplayName          = resolvedName,
        bluetoothPrinterAddress     = selected.bluetoothAddress,
        usbVendorId                 = selected.usbVendorId,
        usbProductId                = selected.usbProductId,
    )

    // Settings are saved before progress is reported and the test receipt is printed.
    settingsRepository.saveSettings(updated)
    onProgress("Configured ${device.displayName} (${widthMm}mm). Printing a test receipt\u2026")
    printTestReceipt()
}
