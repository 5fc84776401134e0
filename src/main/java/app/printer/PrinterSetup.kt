/*
 * Opens Bluetooth sockets through PrinterManager and sends the init command when settings select
 * an available built-in printer.
 */
package app.printer

import android.bluetooth.BluetoothSocket

class PrinterSetup(private val connector: PrinterManager) {
    suspend fun openSocket(address: String): BluetoothSocket = connector.openBluetoothSocket(address)

    suspend fun setUp() {
        // Any failure while refreshing settings or printing is swallowed, so setUp never throws.
        runCatching {
            val settings = connector.settingsRepository.refreshSettings()
            if (settings.printerConnectionType == "BUILT_IN" &&
                connector.builtInPrinter.isAvailable()
            ) {
                connector.builtInPrinter.execute(ByteArrayChunkWriter(PrinterManager.INIT_COMMAND, connector.builtInPrinter))
            }
        }
    }
}
