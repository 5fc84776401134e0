/*
 * Sends a prepared byte payload to one of three printer transports and probes each for readiness:
 * the built-in printer, a bonded Bluetooth printer, an attached USB printer, or a network printer at
 * the host and port the settings give. runPrintJob picks
 * the transport from the endpoint's connection type and moves the work onto the IO dispatcher. Every
 * print or probe returns a PrintResult and records the resulting ConnectionState under the
 * "printer_state" crash key. Bluetooth keeps one cached socket together with the address it was
 * opened for. printBluetooth and probeBluetooth share this pair under ioLock, so a socket left by
 * a probe can be reused by the next print. USB opens, writes and closes a new connection on every
 * call, and asks the user for permission first when it is missing.
 */
package app.printer

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.core.classifyError
import app.core.toUserMessage
import app.logging.AppLogger
import app.receivers.BuiltInPrinter
import app.repository.SettingsRepository
import app.license.PurchaseSyncStore
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import java.io.OutputStream
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Implements PrinterDriver on Android's Bluetooth and USB system services. Socket reuse and the
 * Bluetooth lock only cover calls made through the same instance.
 */
class PrinterManager(
    val context: Context,
    val settingsRepository: SettingsRepository,
    val logger: AppLogger,
    val sessionPreferences: PurchaseSyncStore,
) : PrinterDriver {
    // Driver for the device's built-in printer.
    val builtInPrinter = BuiltInPrinter(context, 3)

    companion object {
        val INIT_COMMAND = byteArrayOf(0x1B, 0x40)
        // DLE EOT 1: real-time printer status request.
        private val STATUS_COMMAND = byteArrayOf(0x10, 0x04, 0x01)
        // Service record UUID passed to createInsecureRfcommSocketToServiceRecord in
        // openBluetoothSocket.
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Guards socket and socketAddress as a pair, and every read or change of them happens while it
     * is held. A kotlinx Mutex is not reentrant, so code holding it must not call printBluetooth
     * or probeBluetooth again, or it suspends forever.
     */
    private val ioLock = Mutex()
    /**
     * Cached connection for later prints. It is set only after a full print write or a successful
     * status write. It is cleared together with socketAddress whenever a write fails or a new
     * socket is about to be opened.
     */
    private var socket: BluetoothSocket? = null
    /**
     * Address the cached socket was opened for. The cached socket is reused only when this equals
     * the requested address, so switching printers always forces a reconnect.
     */
    private var socketAddress: String? = null

    // Opens a fresh Bluetooth socket for the given printer address.
    private val connectBluetooth: suspend (String) -> BluetoothSocket = { address -> openBluetoothSocket(address) }

    // Chunked writes: each chunk is flushed, followed by a short pause between chunks.
    //   settleDelayMs — pause after the final chunk.
    //   chunkDelayMs  — pause between chunks.
    private val settleDelayMs = 350L
    private val chunkDelayMs = 20L

    /**
     * Returns null when the Bluetooth service is missing or is not a BluetoothManager. Callers
     * then treat the printer as unavailable: bluetoothState reports DISCONNECTED, pairedDevices
     * returns an empty list, and openBluetoothSocket fails with the pairing message.
     */
    fun getBluetoothAdapter(): BluetoothAdapter? = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    // Android 12+ requires BLUETOOTH_CONNECT; older versions use BLUETOOTH.
    fun hasBluetoothPermission(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
    } else {
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH) ==
            PackageManager.PERMISSION_GRANTED
    }

    // READY only when the selected Bluetooth printer is still among the bonded devices.
    @SuppressLint("MissingPermission")
    fun bluetoothState(settings: SettingsEntity): ConnectionState {
        // Checks run in order, and any missing precondition gives DISCONNECTED. Only bonding is
        // checked, so READY does not mean the printer is powered on or in range.
        if (!hasBluetoothPermission()) return ConnectionState.DISCONNECTED
        val address = settings.bluetoothPrinterAddress ?: return ConnectionState.DISCONNECTED
        val adapter = getBluetoothAdapter() ?: return ConnectionState.DISCONNECTED
        if (!adapter.isEnabled) return ConnectionState.DISCONNECTED
        // A null bonded set is treated as empty, so the result is DISCONNECTED.
        val bonded = adapter.bondedDevices ?: emptySet()
        return if (bonded.any { it.address == address }) ConnectionState.READY else ConnectionState.DISCONNECTED
    }

    /**
     * Runs bluetoothState on the IO dispatcher so the adapter queries stay off the caller's
     * thread.
     */
    suspend fun resolveBluetoothState(settings: SettingsEntity): ConnectionState =
        withContext(Dispatchers.IO) { bluetoothState(settings) }

    /**
     * Any exception in the block, including the not-connected check below, is turned by getOrElse
     * into a failed PrintResult. Its state comes from classifyError and its message from
     * toUserMessage.
     */
    private suspend fun printBuiltIn(bytes: ByteArray): PrintResult = runCatching {
        // Checked before every job, so a device without the printer fails here instead of inside
        // print.
        if (!builtInPrinter.isConnected()) {
            throw IllegalStateException("The built-in printer is not connected on this device.")
        }
        builtInPrinter.runJob { builtInPrinter.print(bytes) }
        logger.logInfo("PrinterManager", "Built-in print completed; ${bytes.size} bytes sent.")
        logger.setCrashKey("printer_state", ConnectionState.READY.name)
        PrintResult(true, ConnectionState.READY, "Sent to built-in printer.")
    }.getOrElse { e ->
        val state = classifyError(e)
        logger.setCrashKey("printer_state", state.name)
        logger.logWarning("PrinterManager", "Built-in printing failed with state $state.", e)
        PrintResult(false, state, e.toUserMessage(state))
    }

    /**
     * Returns READY only when the printer reports connected and readStatus returns non-null.
     * Either kind of null gives DISCONNECTED with the same no-built-in-printer message.
     */
    private suspend fun probeBuiltIn(): PrintResult {
        val status = if (builtInPrinter.isConnected()) builtInPrinter.readStatus() else null
        val state = if (status != null) ConnectionState.READY else ConnectionState.DISCONNECTED
        logger.setCrashKey("printer_state", state.name)
        return PrintResult(
            status != null,
            state,
            if (status != null) "Printer ready." else "This device has no built-in printer.",
        )
    }

    /**
     * Public entry point that runs the built-in probe on the IO dispatcher.
     */
    suspend fun probeBuiltInPrinter(): PrintResult = withContext(Dispatchers.IO) { probeBuiltIn() }

    @SuppressLint("MissingPermission")
    suspend fun pairedDevices(): Result<List<BluetoothDevice>> = withContext(Dispatchers.IO) {
        // Failures from the adapter query are kept inside the Result instead of being thrown. A
        // missing adapter or a null bonded set gives an empty list.
        runCatching { getBluetoothAdapter()?.bondedDevices?.toList().orEmpty() }
    }

    @SuppressLint("MissingPermission")
    suspend fun openBluetoothSocket(address: String): BluetoothSocket = withContext(Dispatchers.IO) {
        // Only bonded devices are opened and discovery is never started, so an unpaired printer
        // fails with the pairing message.
        val device = getBluetoothAdapter()?.bondedDevices?.firstOrNull { it.address == address }
            ?: throw IllegalStateException("Pair the printer in Android Bluetooth settings first.")
        // connect() blocks until the RFCOMM link is up or throws, which is why this runs on the IO
        // dispatcher. The returned socket is already connected, and the caller becomes responsible
        // for closing it.
        device.createInsecureRfcommSocketToServiceRecord(SPP_UUID).apply {
            try {
                connect()
            } catch (e: Exception) {
                runCatching { close() }
                throw e
            }
        }
    }

    /**
     * Makes up to two attempts. The cached socket is used if it is connected and was opened for
     * this address. Otherwise, or after a cached write that sent nothing, a fresh socket is opened
     * and the payload is sent once. A failure after bytes reached the printer is never retried, so
     * no part of a ticket is sent twice automatically; the user is asked to tap Reprint instead.
     */
    suspend fun printBluetooth(address: String?, title: String, bytes: ByteArray): PrintResult {
        // Permission and address are checked before taking the lock, so these early returns never
        // wait behind another print.
        if (!hasBluetoothPermission()) {
            logger.setCrashKey("printer_state", ConnectionState.DISCONNECTED.name)
            logger.logWarning("PrinterManager", "Bluetooth printing aborted: Bluetooth permission is required.", null)
            return PrintResult(false, ConnectionState.DISCONNECTED, "Bluetooth permission is required before printing.")
        }
        if (address == null) {
            logger.setCrashKey("printer_state", ConnectionState.DISCONNECTED.name)
            return PrintResult(false, ConnectionState.DISCONNECTED, "No Bluetooth printer is selected.")
        }
        return runCatching {
            // Serialize all Bluetooth socket access. Hold the lock for the entire
            // reuse-or-open-plus-write path so a fresh connect cannot race another write.
            ioLock.withLock {
                val existing = socket
                // stale starts as the cached socket. It stays non-null only when attempt 1 skipped
                // it, such as a socket for another address or one reporting not connected, and
                // attempt 2 then closes it. Failures in attempt 1 set it to null because they
                // already closed the socket.
                var stale: BluetoothSocket? = existing
                var reused = false

                // Attempt 1: reuse the open socket if it is still usable.
                if (existing != null && existing.isConnected && socketAddress == address) {
                    try {
                        withContext(Dispatchers.IO) {
                            var sent = 0
                            try {
                                // sent holds the end offset of the last chunk whose write and
                                // flush both returned. A failure inside the first chunk therefore
                                // reports 0.
                                writeChunked(existing.outputStream, bytes, settleDelayMs) { sent = it }
                            } catch (e: Exception) {
                                // The wrapper carries the progress count out of withContext, so
                                // the catch below can tell a failure before any byte from one
                                // mid-ticket.
                                throw BluetoothWriteException(sent, e)
                            }
                        }
                        reused = true
                    } catch (e: BluetoothWriteException) {
                        try {
                            existing.close()
                        } catch (ignored: Exception) {
                        }
                        socket = null
                        socketAddress = null
                        // Example: a failure on the first 1024-byte chunk gives bytesWritten 0, so
                        // execution falls through to attempt 2. A failure on the second chunk
                        // gives 1024, and the method returns a failed result immediately.
                        if (e.bytesWritten <= 0) {
                            logger.logWarning(
                                "PrinterManager",
                                "Cached Bluetooth socket write failed before transferring bytes (${e.message}); closing stale socket and reconnecting...",
                                null,
                            )
                            stale = null
                        } else {
                            // Part of the ticket already reached the printer: report it instead of retrying.
                            val state = classifyError(e.cause ?: e)
                            logger.setCrashKey("printer_state", state.name)
                            logger.logWarning(
                                "PrinterManager",
                                "Bluetooth printing interrupted after ${e.bytesWritten} bytes: ${e.message}",
                                null,
                            )
                            // This return leaves printBluetooth from inside withLock and
                            // runCatching. withLock still releases the lock, and the success
                            // logging below is skipped.
                            return PrintResult(false, state, "Printing was interrupted. Check the printer, then tap Reprint.")
                        }
                    } catch (e: Throwable) {
                        // A Throwable that escaped the wrapping above gets the same reset and
                        // reconnect as a zero-byte failure.
                        logger.logWarning(
                            "PrinterManager",
                            "Cached Bluetooth socket write failed (${e.message}); closing stale socket and reconnecting...",
                            null,
                        )
                        try {
                            existing.close()
                        } catch (ignored: Exception) {
                        }
                        socket = null
                        socketAddress = null
                        stale = null
                    }
                }

                // Attempt 2: open a fresh socket. It only becomes the cached socket once it
                // has written successfully.
                if (!reused) {
                    // Closes a socket that attempt 1 skipped before the cache is cleared, so it is
                    // not left open with no reference.
                    if (stale != null) {
                        try {
                            stale.close()
                        } catch (ignored: Exception) {
                        }
                    }
                    // The cache is cleared before connecting, so no socket stays cached if
                    // connectBluetooth throws.
                    socket = null
                    socketAddress = null
                    // A connect failure is not caught here; it goes straight to the outer
                    // getOrElse.
                    val fresh = connectBluetooth(address)
                    try {
                        withContext(Dispatchers.IO) {
                            var sent = 0
                            try {
                                writeChunked(fresh.outputStream, bytes, settleDelayMs) { sent = it }
                            } catch (e: Exception) {
                                throw BluetoothWriteException(sent, e)
                            }
                        }
                        // The socket is cached only after the whole payload went out, which lets
                        // the next call reuse it.
                        socket = fresh
                        socketAddress = address
                    } catch (e: BluetoothWriteException) {
                        try {
                            fresh.close()
                        } catch (ignored: Exception) {
                        }
                        socket = null
                        socketAddress = null
                        // A fresh socket that fails before sending any byte is rethrown, and
                        // getOrElse reports it with classifyError's state. There is no third
                        // attempt.
                        if (e.bytesWritten <= 0) throw e
                        val state = classifyError(e.cause ?: e)
                        logger.setCrashKey("printer_state", state.name)
                        logger.logWarning(
                            "PrinterManager",
                            "Fresh Bluetooth printing interrupted after ${e.bytesWritten} bytes: ${e.message}",
                            null,
                        )
                        return PrintResult(
                            false,
                            state,
                            "Print interrupted after sending ${e.bytesWritten} bytes. Tap Reprint to print again.",
                        )
                    } catch (e: Throwable) {
                        try {
                            fresh.close()
                        } catch (ignored: Exception) {
                        }
                        socket = null
                        socketAddress = null
                        // Rethrown after closing so the outer getOrElse builds the failed result.
                        throw e
                    }
                }
            }
            logger.logInfo("PrinterManager", "Bluetooth print completed for $title; ${bytes.size} bytes sent.")
            logger.setCrashKey("printer_state", ConnectionState.READY.name)
            // Success carries a null message here, whereas the built-in and USB paths return a
            // text.
            PrintResult(true, ConnectionState.READY, null)
        }.getOrElse { e ->
            val state = classifyError(e)
            logger.setCrashKey("printer_state", state.name)
            logger.logWarning("PrinterManager", "Bluetooth printing failed with state $state: ${e.message}", null)
            PrintResult(false, state, e.toUserMessage(state))
        }
    }

    /**
     * Encodes tagged receipt text as ESC/POS bytes for the endpoint's paper width and sends them.
     */
    suspend fun runPrintJob(payload: String, endpoint: PrinterEndpoint): PrintResult =
        runPrintJob(endpoint.displayName, endpoint, ThermalPrintFormatter.encodeReceipt(payload, endpoint.paperWidthMm))

    /**
     * Picks the transport from the endpoint's connection type; an unknown type means no printer
     * was chosen.
     */
    suspend fun runPrintJob(title: String, endpoint: PrinterEndpoint, bytes: ByteArray): PrintResult = withContext(Dispatchers.IO) {
        when (endpoint.connectionType) {
            "NETWORK" -> printNetwork(endpoint.networkIp, endpoint.networkPort, title, bytes)
            "BUILT_IN" -> printBuiltIn(bytes)
            "USB" -> printUsb(endpoint.usbVendorId, endpoint.usbProductId, title, bytes)
            "BLUETOOTH" -> printBluetooth(endpoint.bluetoothAddress, title, bytes)
            else -> PrintResult(false, ConnectionState.DISCONNECTED, "Select a printer in Store Settings before printing.")
        }
    }

    /**
     * Sends the bytes to a network printer at the host and port the settings give, over a fresh
     * TCP connection that is closed afterwards.
     */
    suspend fun printNetwork(host: String?, port: Int, title: String, bytes: ByteArray): PrintResult = runCatching {
        if (host.isNullOrBlank()) throw IllegalStateException("No network printer address is set.")
        withContext(Dispatchers.IO) {
            java.net.Socket().use { connection ->
                connection.connect(java.net.InetSocketAddress(host, port), 5000)
                writeChunked(connection.getOutputStream(), bytes, 0L, null)
            }
        }
        logger.logInfo("PrinterManager", "Network print completed for $title; ${bytes.size} bytes sent.")
        logger.setCrashKey("printer_state", ConnectionState.READY.name)
        PrintResult(true, ConnectionState.READY, "Sent to network printer.")
    }.getOrElse { e ->
        val state = classifyError(e)
        logger.setCrashKey("printer_state", state.name)
        logger.logWarning("PrinterManager", "Network printing failed with state $state.", e)
        PrintResult(false, state, e.toUserMessage(state))
    }

    /**
     * Checks the endpoint's printer the way its transport allows: Bluetooth and USB take the status
     * request, the built-in printer is asked for its status, and a network printer must accept a
     * connection and the status request.
     */
    suspend fun testPrint(endpoint: PrinterEndpoint): PrintResult = when (endpoint.connectionType) {
        "BLUETOOTH" -> probeBluetooth(endpoint.bluetoothAddress, false)
        "USB" -> probeUsb(endpoint.usbVendorId, endpoint.usbProductId)
        "BUILT_IN" -> probeBuiltIn()
        "NETWORK" -> printNetwork(endpoint.networkIp, endpoint.networkPort, endpoint.displayName, STATUS_COMMAND)
        else -> PrintResult(false, ConnectionState.DISCONNECTED, "Select a printer in Store Settings before printing.")
    }

    /**
     * Prints [content], tagged receipt text, on the counter printer, or on the kitchen printer
     * when the target is KITCHEN, at that printer's paper width.
     */
    suspend fun printReceipt(jobId: String, content: String, printTarget: PrintTarget): PrintResult {
        val settings = settingsRepository.getSettings()
        val endpoint = if (printTarget == PrintTarget.KITCHEN) settings.toKitchenPrinterConfig() else settings.toPrinterConfig()
        return runPrintJob(jobId, endpoint, ThermalPrintFormatter.encodeReceipt(content, endpoint.paperWidthMm))
    }

    /** Checks the printer named by [printTarget] ("KITCHEN" or the counter printer). */
    suspend fun probePrinter(printTarget: String): PrintResult {
        val settings = settingsRepository.getSettings()
        return testPrint(if (printTarget == PrintTarget.KITCHEN.name) settings.toKitchenPrinterConfig() else settings.toPrinterConfig())
    }

    /** Checks the counter printer. */
    suspend fun probe(): PrintResult = testPrint(settingsRepository.getSettings().toPrinterConfig())

    /** The counter printer's state as the settings and the attached devices show it, without I/O. */
    suspend fun currentState(): ConnectionState = kotlinx.coroutines.coroutineScope { connectionStateTask()(this) }

    /**
     * Re-checks a Bluetooth or USB counter printer; a connected Bluetooth socket for the same
     * address counts as ready without a new probe.
     */
    suspend fun refreshState(settings: SettingsEntity): PrintResult = when (settings.printerConnectionType) {
        "BLUETOOTH" -> probeBluetooth(settings.bluetoothPrinterAddress, true)
        "USB" -> probeUsb(settings.usbVendorId, settings.usbProductId)
        else -> testPrint(settings.toPrinterConfig())
    }

    private var aclReceiver: BroadcastReceiver? = null

    /**
     * Watches Bluetooth disconnections once per manager: when the printer behind the cached
     * socket drops its link, the socket is closed and forgotten, so the next print reconnects.
     */
    fun startMonitoring() {
        if (aclReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                @Suppress("DEPRECATION")
                val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                if (ioLock.tryLock()) {
                    try {
                        if (device.address == socketAddress) {
                            runCatching { socket?.close() }
                            socket = null
                            socketAddress = null
                        }
                    } finally {
                        ioLock.unlock()
                    }
                }
            }
        }
        aclReceiver = receiver
        ContextCompat.registerReceiver(context, receiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED), ContextCompat.RECEIVER_EXPORTED)
    }

    // Writes the bytes in chunks of at most 1024, flushing each and pausing chunkDelayMs between
    // chunks, then waits settleDelayMs after the last one.
    private suspend fun writeChunked(
        stream: OutputStream,
        bytes: ByteArray,
        settleDelayMs: Long,
        onProgress: ((Int) -> Unit)?,
    ) {
        // offset only grows by the length just written, so the loop stops exactly at bytes.size.
        // An empty array writes nothing but still flushes and waits settleDelayMs.
        var offset = 0
        while (offset < bytes.size) {
            // Example: 2500 bytes go out as 1024, 1024 and 452. Progress reports 1024, 2048 and
            // 2500, with two 20 ms pauses between chunks.
            val length = minOf(1024, bytes.size - offset)
            stream.write(bytes, offset, length)
            stream.flush()
            offset += length
            onProgress?.invoke(offset)
            // There is no pause after the last chunk, because the settle delay below covers it.
            if (offset < bytes.size && chunkDelayMs > 0) delay(chunkDelayMs)
        }
        stream.flush()
        // settleDelayMs here is the parameter, which shadows the field of the same name.
        // printBluetooth passes the field's 350 ms.
        if (settleDelayMs > 0) delay(settleDelayMs)
    }

    // Sends the bytes over the bulk-OUT endpoint; the connection is always closed afterwards.
    private suspend fun writeUsb(
        connection: UsbDeviceConnection,
        usbInterface: UsbInterface,
        endpoint: UsbEndpoint,
        bytes: ByteArray,
        settleMs: Long,
    ) {
        // The finally block closes the connection on every path, including a failed claim and
        // transfer errors.
        try {
            // Passing true for force lets Android detach a kernel driver bound to the interface
            // before claiming it.
            if (!connection.claimInterface(usbInterface, true)) {
                throw IllegalStateException("Unable to claim the USB printer interface.")
            }
            var offset = 0
            while (offset < bytes.size) {
                // Sends up to 1024 bytes starting at offset, with a 10000 ms timeout. It returns
                // the count actually sent, or a negative value on error.
                val sent = connection.bulkTransfer(endpoint, bytes, offset, minOf(1024, bytes.size - offset), 10000)
                // A result of zero or less counts as failure, so the loop cannot spin without
                // making progress.
                if (sent <= 0) throw IllegalStateException("USB bulk transfer failed.")
                // offset advances by the reported count, which may be less than requested; the
                // next transfer continues from there.
                offset += sent
                if (offset < bytes.size) delay(20L)
            }
            delay(settleMs)
            connection.releaseInterface(usbInterface)
        } finally {
            connection.close()
        }
    }

    suspend fun printUsb(vendorId: Int?, productId: Int?, title: String, bytes: ByteArray): PrintResult = runCatching {
        // A missing vendor ID or product ID both mean no printer was chosen, and both give the
        // same message.
        if (vendorId == null) throw IllegalStateException("No USB printer is selected.")
        if (productId == null) throw IllegalStateException("No USB printer is selected.")
        val manager = getUsbManager()
        // Takes the first attached device matching both IDs, so two identical printers are not
        // told apart.
        val device = manager.deviceList.values.firstOrNull { it.vendorId == vendorId && it.productId == productId }
            ?: throw IllegalStateException("The selected USB printer is not connected.")
        // Permission is requested only when missing and then checked again, because
        // requestUsbPermission resumes on any answer, including a denial.
        if (!manager.hasPermission(device)) requestUsbPermission(manager, device)
        if (!manager.hasPermission(device)) throw IllegalStateException("USB permission was not granted for the printer.")
        val usbInterface = findPrinterInterface(device)
            ?: throw IllegalStateException("Unable to open the printer USB interface.")
        // Both helpers scan interfaces in the same order, so this endpoint belongs to the
        // interface found just above.
        val endpoint = findWritableEndpoint(device)
            ?: throw IllegalStateException("Unable to find a writable USB endpoint.")
        val connection = manager.openDevice(device) ?: throw IllegalStateException("Unable to open the USB printer.")
        // Waits 180 ms between opening the device and claiming its interface.
        try {
            delay(180L)
        } catch (e: Throwable) {
            connection.close()
            throw e
        }
        // writeUsb closes the connection, so no USB handle outlives this call.
        writeUsb(connection, usbInterface, endpoint, bytes, 250L)
        logger.logInfo("PrinterManager", "USB print completed for $title.")
        logger.setCrashKey("printer_state", ConnectionState.READY.name)
        PrintResult(true, ConnectionState.READY, "Sent to USB printer.")
    }.getOrElse { e ->
        val state = classifyError(e)
        logger.setCrashKey("printer_state", state.name)
        logger.logWarning("PrinterManager", "USB printing failed with state $state.", e)
        PrintResult(false, state, e.toUserMessage(state))
    }

    /**
     * With reuseCached true and a connected socket cached for this address, returns READY
     * immediately, with no I/O and no crash-key update. Otherwise any cached socket, even one for
     * another printer, is closed and replaced.
     */
    suspend fun probeBluetooth(address: String?, reuseCached: Boolean): PrintResult {
        if (!hasBluetoothPermission()) {
            logger.setCrashKey("printer_state", ConnectionState.DISCONNECTED.name)
            return PrintResult(false, ConnectionState.DISCONNECTED, "Bluetooth permission is required before probing the printer.")
        }
        if (address == null) {
            logger.setCrashKey("printer_state", ConnectionState.DISCONNECTED.name)
            return PrintResult(false, ConnectionState.DISCONNECTED, "No Bluetooth printer is selected.")
        }
        return runCatching {
            ioLock.withLock {
                if (reuseCached && socketAddress == address) {
                    val cached = socket
                    if (cached != null && cached.isConnected) {
                        // Non-local return out of withLock and runCatching; the lock is still
                        // released.
                        return PrintResult(true, ConnectionState.READY, null)
                    }
                }
                try {
                    socket?.close()
                } catch (ignored: Exception) {
                }
                socket = null
                socketAddress = null
                // Calls openBluetoothSocket directly rather than going through connectBluetooth.
                val fresh = openBluetoothSocket(address)
                try {
                    val outputStream = fresh.outputStream
                    // Only checks that the status request can be written. Nothing is read back, so
                    // the printer's reply is never examined.
                    outputStream.write(STATUS_COMMAND)
                    outputStream.flush()
                    // A successful probe leaves its socket cached, so a following printBluetooth
                    // to the same address can reuse it.
                    socket = fresh
                    socketAddress = address
                } catch (e: Throwable) {
                    try {
                        fresh.close()
                    } catch (ignored: Exception) {
                    }
                    throw e
                }
            }
            logger.setCrashKey("printer_state", ConnectionState.READY.name)
            PrintResult(true, ConnectionState.READY, "Printer ready.")
        }.getOrElse { e ->
            val state = classifyError(e)
            logger.setCrashKey("printer_state", state.name)
            PrintResult(false, state, e.toUserMessage(state))
        }
    }

    /**
     * Follows the same lookup, permission and open steps as printUsb but writes only
     * STATUS_COMMAND. Success means the write went through; no reply is read, and the connection
     * is closed afterward.
     */
    suspend fun probeUsb(vendorId: Int?, productId: Int?): PrintResult = runCatching {
        if (vendorId == null) throw IllegalStateException("No USB printer is selected.")
        if (productId == null) throw IllegalStateException("No USB printer is selected.")
        val manager = getUsbManager()
        val device = manager.deviceList.values.firstOrNull { it.vendorId == vendorId && it.productId == productId }
            ?: throw IllegalStateException("The selected USB printer is not connected.")
        if (!manager.hasPermission(device)) requestUsbPermission(manager, device)
        if (!manager.hasPermission(device)) throw IllegalStateException("USB permission was not granted for the printer.")
        val usbInterface = findPrinterInterface(device)
            ?: throw IllegalStateException("Unable to open the printer USB interface.")
        val endpoint = findWritableEndpoint(device)
            ?: throw IllegalStateException("Unable to find a writable USB endpoint.")
        val connection = manager.openDevice(device) ?: throw IllegalStateException("Unable to open the USB printer.")
        try {
            delay(180L)
        } catch (e: Throwable) {
            connection.close()
            throw e
        }
        writeUsb(connection, usbInterface, endpoint, STATUS_COMMAND, 250L)
        logger.setCrashKey("printer_state", ConnectionState.READY.name)
        PrintResult(true, ConnectionState.READY, "Printer ready.")
    }.getOrElse { e ->
        val state = classifyError(e)
        logger.setCrashKey("printer_state", state.name)
        PrintResult(false, state, e.toUserMessage(state))
    }

    // Asks the user for USB permission and waits up to 12 seconds for the answer broadcast.
    suspend fun requestUsbPermission(manager: UsbManager, device: UsbDevice) {
        // The PendingIntent and the receiver filter use this same action, so the two must match.
        val action = "com.oblelin.datafleepos.USB_PERMISSION"
        // Using deviceId as the request code gives each device its own PendingIntent. setPackage
        // restricts delivery to this app.
        val broadcast = PendingIntent.getBroadcast(
            context,
            device.deviceId,
            Intent(action).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // After 12000 ms, withTimeoutOrNull cancels the wait, the cancellation handler unregisters
        // the receiver, and the null result raises the timeout exception.
        withTimeoutOrNull(12000L) {
            suspendCancellableCoroutine<Unit> { continuation ->
                val receiver = object : BroadcastReceiver() {
                    // On the first broadcast the receiver unregisters itself and resumes, whether
                    // or not permission was granted. The isActive check prevents resuming a
                    // continuation that already timed out.
                    override fun onReceive(receiverContext: Context?, intent: Intent?) {
                        runCatching { context.unregisterReceiver(this) }
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                }
                // Registered before requestPermission so the answer cannot arrive before anything
                // is listening. RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
                // app.
                ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
                // Wrapped in runCatching because the receiver may already have unregistered
                // itself.
                continuation.invokeOnCancellation { runCatching { context.unregisterReceiver(receiver) } }
                manager.requestPermission(device, broadcast)
            }
        } ?: throw IllegalStateException("USB permission request timed out.")
    }

    /**
     * The cast throws if the USB service is missing. Inside printUsb or probeUsb, that exception
     * becomes a failed result.
     */
    fun getUsbManager(): UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    // First interface that has at least one OUT endpoint.
    private fun findPrinterInterface(device: UsbDevice): UsbInterface? {
        // Returns the first interface with any OUT endpoint, whatever its USB class.
        for (index in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(index)
            if ((0 until usbInterface.endpointCount).any { usbInterface.getEndpoint(it).direction == UsbConstants.USB_DIR_OUT }) {
                return usbInterface
            }
        }
        return null
    }

    // First OUT endpoint across all interfaces of the device.
    fun findWritableEndpoint(device: UsbDevice): UsbEndpoint? {
        // Scans in the same order as findPrinterInterface, so both helpers settle on the same
        // interface.
        for (index in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(index)
            for (endpointIndex in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(endpointIndex)
                if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
                    return endpoint
                }
            }
        }
        return null
    }
}
