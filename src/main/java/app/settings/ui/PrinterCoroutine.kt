/*
 * Runs one of fifteen suspendable bodies, chosen by kind, that back the settings, printer, sync,
 * support and about screens. Each body casts receiver and argument to the objects it needs, so a
 * caller must pair each kind with matching types or a ClassCastException follows. Only kind 10 and
 * the fallback branch read run's input, and only kind 9 reads label, as a port. The bodies mostly
 * read or write view-model state flows, repositories and printer or sync managers, and several of
 * them suspend until I/O, a location fix or a flow finishes.
 */
package app.settings.ui

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.widget.Toast
import app.about.AboutViewModel
import app.data.dao.CategorySyncContinuation
import app.dispatch.DispatchingFunction
import app.language.LanguageManager
import app.model.ShopInfo
import app.printer.ConnectionState
import app.printer.PrintResult
import app.printer.PrinterEndpoint
import app.printer.PrinterManager
import androidx.room.RoomDatabase as ConnectionManager
import androidx.room.util.performSuspending
import androidx.room.withTransaction
import app.support.SupportRequestsViewModel
import app.sync.RealtimeSyncManager
import app.sync.SyncManager
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.hardware.printer.PrinterSessionService
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.google.android.material.textfield.TextInputEditText
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Coroutine bodies selected by [kind]. For kind 9, [label] carries the network printer port
 * and [argument] its host.
 */
internal class PrinterCoroutine(
    private val kind: Int,
    private var label: Int,
    private var receiver: Any?,
    private var argument: Any?,
) {
    /**
     * Kinds 0 to 13 map directly to their bodies; any other value, negative or above 13, reaches
     * eval14, which casts input to ShopInfo?. Kind 10 needs input to be a CoroutineScope.
     */
    suspend fun run(input: Any?): Any? = when (kind) {
        0 -> eval0()
        1 -> eval1()
        2 -> eval2()
        3 -> eval3()
        4 -> eval4()
        5 -> eval5()
        6 -> eval6()
        7 -> eval7()
        8 -> eval8()
        9 -> eval9()
        10 -> eval10(input as CoroutineScope)
        11 -> eval11()
        12 -> eval12()
        13 -> eval13()
        else -> eval14(input as ShopInfo?)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun eval0(): Any? {
        val viewModel = receiver as SettingsViewModel
        val updateFn = argument as (SettingsEntity) -> SettingsEntity
        // The update function gets the settings already in UI state, or the stored ones when none
        // are loaded, and its result becomes the UI state before anything is saved.
        val previous = viewModel._uiState.value.settings ?: viewModel.settingsRepository.getSettings()
        val changes = updateFn(previous)
        viewModel._uiState.value = viewModel._uiState.value.copy(settings = changes)
        // Locale work runs only when the language code changed, for example "en" to "fr", which
        // calls setLanguage("fr") and then applyLocale.
        if (previous.appLanguageCode != changes.appLanguageCode) {
            val languageManager = viewModel.appLanguageManager
            val languageCode = changes.appLanguageCode
            val context = viewModel.context
            languageManager.saveLanguage(languageCode)
            val countryCode = ""
            if (!countryCode.isBlank()) {
                context.getSharedPreferences("app_language_preferences", Context.MODE_PRIVATE).edit()
                    .putString("last_known_country", countryCode).apply()
            }
            // The country handed to applyLocale is the stored "last_known_country" preference, or
            // stays empty when that key is missing.
            var country = ""
            if (countryCode.isBlank()) {
                // Fall back to the last stored country when none is given
                val stored = context.getSharedPreferences("app_language_preferences", Context.MODE_PRIVATE)
                    .getString("last_known_country", "")
                if (stored != null) {
                    country = stored
                }
            }
            LanguageManager.applyLanguage(languageCode, country)
        }
        // Saving comes after the UI and locale updates, and the success message is emitted only if
        // saveSettings returns without throwing.
        viewModel.settingsRepository.saveSettings(changes)
        viewModel.toastEvents.emit(ShowMessage("Settings saved successfully"))
        return Unit
    }

    private suspend fun eval1(): Any? {
        val manager = receiver as ConnectionManager
        val attempt = argument as DispatchingFunction
        // force is false only when the connection is both open and inside a transaction; otherwise
        // it is true.
        val force = !manager.isOpen || !manager.inTransaction()
        // The dispatch result is returned to run's caller through useConnection.
        return performSuspending(manager, false, force) { attempt.invoke(it) }
    }

    private suspend fun eval2(): Any? {
        val manager = receiver as ConnectionManager
        val onConnected = argument as CategorySyncContinuation
        return manager.withTransaction { onConnected() }
    }

    private suspend fun eval3(): Any? {
        val fragment = receiver as GlobalCatalogueBrowserFragment
        val input = argument as TextInputEditText
        // scan suspends until a result arrives; success and failure are handled separately below.
        val result = fragment.catalogueService.scanWithRetry(fragment.requireActivity())
        result.onSuccess { code ->
            input.setText(code)
            // Moving the cursor to the end of the text means a 13-character code leaves the
            // selection at 13.
            input.setSelection(code.length)
            fragment.viewModel.search(code)
        }
        result.exceptionOrNull()?.let { error ->
            val message = error.message
            // Cancelled scans are not reported to the user
            if (message != null && !message.isBlank() && !message.contains("cancel", ignoreCase = true)) {
                // requireContext throws if the fragment has detached while the scan was suspended.
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
        return Unit
    }

    private suspend fun eval4(): Any? {
        val data = argument as Map<*, *>
        val viewModel = receiver as SupportRequestsViewModel
        // first() waits for the first emitted shop; a null shop gives an empty shop id.
        val shop = viewModel.authRepository.licensePreferences.first()
        val shopId = shop?.shopId ?: ""
        // Missing or differently typed entries fall back to "" or 0L instead of failing; for
        // example, a createdAt stored as an Int becomes 0L because the safe cast to Long fails.
        val id = data["id"] as? String ?: ""
        val createdAt = data["createdAt"] as? Long ?: 0L
        val message = data["message"] as? String ?: ""
        viewModel.supportRequestRemoteDataSource.archiveRequest(shopId, id, createdAt, message)
        // Reloading after the save lets the list show the new reply.
        viewModel.refresh()
        return Unit
    }

    @SuppressLint("MissingPermission")
    private suspend fun eval5(): Any? {
        val manager = receiver as LocationManager
        val fallback = argument as Ref.ObjectRef<*>

        // Suspends until the first location arrives, or resumes at once with the fallback.
        return suspendCancellableCoroutine<Any?> { continuation ->
            val listener = LocationListener { location -> if (continuation.isActive) continuation.resume(location) }
            var requested = false
            // "network" is tried before "gps"; a provider that is disabled or throws is skipped,
            // and the first successful request ends the loop.
            for (provider in listOf("network", "gps")) {
                try {
                    if (!manager.isProviderEnabled(provider)) continue
                    manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                } catch (e: Exception) {
                    continue
                }
                requested = true
                break
            }
            // No provider could be asked: answer with the fallback value
            if (!requested && continuation.isActive) {
                continuation.resume(fallback.element)
            }
            // Cancelling the waiting coroutine unregisters the listener so no update arrives
            // afterwards.
            continuation.invokeOnCancellation { manager.removeUpdates(listener) }
        }
    }

    private suspend fun eval6(): Any? {
        val settings = receiver as SettingsEntity
        val manager = argument as PrinterManager
        val provider = settings.printerConnectionType
        val vid = settings.usbVendorId
        val pid = settings.usbProductId
        // Connection names are compared exactly; any other value, including null, ends in a
        // disconnected result with no message.
        if (provider == "BLUETOOTH") {
            if (manager.bluetoothState(settings) != ConnectionState.READY) {
                return PrintResult(false, ConnectionState.DISCONNECTED, "Bluetooth printer unavailable.")
            }
            return manager.probeBluetooth(settings.bluetoothPrinterAddress, true)
        }
        if (provider == "USB") {
            val usbManager = manager.getUsbManager()
            // Takes the first attached device whose vendor and product ids both match the stored
            // ones.
            val device = usbManager.deviceList.values.firstOrNull { candidate ->
                candidate.vendorId == vid && candidate.productId == pid
            }
            if (device == null) {
                return PrintResult(false, ConnectionState.DISCONNECTED, "USB printer disconnected.")
            }
            // An attached device without permission is still reported as disconnected.
            if (!usbManager.hasPermission(device)) {
                return PrintResult(
                    false,
                    ConnectionState.DISCONNECTED,
                    "USB printer attached. Android may ask for permission when you print.",
                )
            }
            return PrintResult(true, ConnectionState.READY, "USB printer connected.")
        }
        return PrintResult(false, ConnectionState.DISCONNECTED, null)
    }

    private suspend fun eval7(): Any? {
        val manager = receiver as PrinterManager
        val receiptFooter = argument as String
        val settings = manager.settingsRepository.getSettings()
        // Fresh settings are read on every call and handed to refreshState.
        return manager.refreshState(settings)
    }

    private suspend fun eval8(): Any? {
        val endpoint = receiver as PrinterEndpoint
        val manager = argument as PrinterManager
        // The connection type picks the check; the NETWORK branch runs kind 9 on the IO dispatcher
        // because the socket connect blocks.
        return when (endpoint.connectionType) {
            "NETWORK" -> withContext(Dispatchers.IO) { PrinterCoroutine(9, endpoint.networkPort, null, endpoint.networkIp).run(this) }
            "BUILT_IN" -> manager.probeBuiltInPrinter()
            "USB" -> manager.probeUsb(endpoint.usbVendorId, endpoint.usbProductId)
            "BLUETOOTH" -> manager.probeBluetooth(endpoint.bluetoothAddress, false)
            else -> PrintResult(false, ConnectionState.DISCONNECTED, "No printer selected.")
        }
    }

    private fun eval9(): Any? {
        val host = argument as String?
        val port = label
        // A null or blank host returns before any socket is opened.
        if (host == null || host.isBlank()) {
            return PrintResult(false, ConnectionState.DISCONNECTED, "No IP address configured for network printer.")
        }
        val result = runCatching {
            val socket = Socket()
            try {
                // If the connection does not complete within 3000 ms, an exception is thrown and
                // runCatching catches it.
                socket.connect(InetSocketAddress(host, port), 3000)
                PrintResult(true, ConnectionState.READY, "Network printer ready.")
            } finally {
                try {
                    socket.close()
                } catch (e: Exception) {
                }
            }
        }
        // Any failure, such as an unresolvable host or a timeout, becomes the offline message;
        // host "h" and port 9100 give "(h:9100)".
        return result.getOrElse {
            PrintResult(false, ConnectionState.DISCONNECTED, "Network printer offline ($host:$port).")
        }
    }

    private suspend fun eval10(scope: CoroutineScope): Any? {
        val service = argument as PrinterSessionService
        // 3 × 60 × 1000 = 180000 ms, so three minutes pass between pings.
        val nextTimeMillis: Long = 3 * 60 * 1000L
        // The first keep-alive runs immediately. Cancelling the scope also makes delay throw, so
        // the loop can stop during the wait as well as at the check.
        while (scope.isActive) {
            service.printerManager.keepPrinterAlive()
            delay(nextTimeMillis)
        }
        return Unit
    }

    private suspend fun eval11(): Any? {
        val task = receiver as RealtimeSyncManager
        val shopId = (argument as SettingsEntity).shopId
        // The body returns only after startSync completes on the IO dispatcher.
        withContext(Dispatchers.IO) {
            task.startSync(shopId)
        }
        return Unit
    }

    private suspend fun eval12(): Any? {
        val sync = receiver as RealtimeSyncManager
        val shopId = argument as String
        sync.verifyMerchantRevocation(shopId)
        return Unit
    }

    private suspend fun eval13(): Any? {
        val syncManager = receiver as SyncManager
        val saleId = argument as String
        // Local deletion happens only after syncNow returns, and is skipped if syncNow throws.
        syncManager.syncNow()
        syncManager.saleDao.deleteSaleById(syncManager.authRepository.licensePreferences.first()?.shopId ?: "", saleId)
        return Unit
    }

    private suspend fun eval14(shop: ShopInfo?): Any? {
        val viewModel = argument as AboutViewModel
        if (shop != null) {
            // collectLatest suspends for as long as the flow lives, and each new emission cancels
            // an unfinished onUpdatesLoaded call for the previous one.
            viewModel.licenseRepository.observeLicense(shop.shopId)
                .collectLatest { latest ->
                    viewModel.onUpdatesLoaded(latest)
                }
        } else {
            // With no shop, the update flag is cleared.
            viewModel._uiState.value = viewModel._uiState.value.copy(hasUpdateAvailable = false)
        }
        return Unit
    }
}
