package app.printer

/**
 * Configuration for connecting to a printer.
 */
data class PrinterEndpoint(
    val connectionType: String,
    val displayName: String = "",
    val bluetoothAddress: String? = null,
    val usbVendorId: Int? = null,
    val usbProductId: Int? = null,
    val networkIp: String? = null,
    val networkPort: Int = 9100,
    val paperWidthMm: Int,
)
