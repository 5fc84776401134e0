package app.printer

import java.io.IOException

/**
 * Custom exception for Bluetooth write failures that includes info about
 * how many bytes were successfully written before the failure occurred.
 */
class BluetoothWriteException(
    val bytesWritten: Int,
    cause: Throwable,
) : IOException("Bluetooth write failed after $bytesWritten bytes: ${cause.message}", cause)
