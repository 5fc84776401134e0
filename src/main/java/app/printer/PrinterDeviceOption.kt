package app.printer

/**
 * Represents a discoverable printer candidate.
 */
data class PrinterDeviceOption(
    val connectionType: String,
    val displayName: String,
    val description: String,
    val bluetoothAddress: String? = null,
    val usbVendorId: Int? = null,
    val usbProductId: Int? = null,
    val likelyPrinter: Boolean = true,
)
