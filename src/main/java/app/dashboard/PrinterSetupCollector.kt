/*
 * Provides suspend helpers for the dashboard fragment and the sales and settings view models, each
 * working only on state owned by its receiver. The helpers do four things: navigate once a
 * lifecycle is started, merge several flows into one channel with each value tagged by its index,
 * send a sale update that always releases its pending id, and auto-configure a receipt printer.
 * The printer helper picks a device in a fixed priority order, derives the paper width and display
 * name, saves the settings, reports progress and then prints a test receipt.
 */
package app.dashboard

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStarted
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import app.printer.PrinterDeviceOption
import sales.SalesViewModel
import app.settings.ui.SettingsViewModel

/**
 * Navigates to [destinationId] once [lifecycle] has reached STARTED.
 */
suspend fun DashboardFragment.openWhenStarted(lifecycle: Lifecycle, destinationId: Int, args: Bundle?) {
    // withStarted suspends until the lifecycle is at least STARTED and only then runs the
    // navigation.
    lifecycle.withStarted { navigateTo(destinationId, args) }
}

/**
 * Forwards the values of one of [flows] into [channel]; the last flow to finish closes it.
 */
suspend fun forwardIndexed(
    flows: Array<out Flow<Any?>>,
    index: Int,
    remaining: AtomicInteger,
    channel: SendChannel<IndexedValue<Any?>>,
) {
    try {
        // Tagging each value with its flow's index lets the single receiver tell the sources
        // apart; send suspends while the channel is full.
        flows[index].collect { value -> channel.send(IndexedValue(index, value)) }
    } finally {
        // remaining must start at flows.size and be shared by one call per index. finally runs on
        // completion, failure or cancellation, so only the last collector closes the channel: with
        // 3 flows the counter goes 3→2→1→0, and only the third call closes it.
        if (remaining.decrementAndGet() == 0) {
            channel.close()
        }
    }
}

/**
 * Sends an update for [id], reports [position] on success and always clears [id]
 * from the pending set.
 */
suspend fun SalesViewModel.submitUpdate(id: String, value: String, position: Int) {
    try {
        salesRepository.updateSale(id, value).onSuccess {
            // Only a successful update emits its position; a failure result emits nothing here.
            updatedPositions.tryEmit(position)
        }
    } finally {
        // Running in finally removes the id even when the update fails or the coroutine is
        // cancelled, and MutableStateFlow.update applies the removal atomically.
        pendingIds.update { it - id }
    }
}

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
