/*
 * OUT OF THE BUILD (README names it): the kinds of app.saledetail.SyncJob that no file constructs
 * (0 and 2 to 10: sale detail loading, record counts, settings, workers, printing, images,
 * categories). SyncJob keeps the built kinds 1 (mark paid) and 11 to 15 (SyncManager's writers).
 * Kept as they stood.
 */
package app.saledetail

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.model.SaleDetail
import app.printer.ConnectionState
import app.printer.PrintQueueManager
import app.printer.PrintResult
import app.printer.PrinterManager
import app.printer.SocketWatchdogTask
import app.sync.DeletedSale
import app.sync.RealtimeSync
import app.sync.SaleBundle
import app.sync.SyncManager
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.sync.ImagePrefetchWorker
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.net.InetSocketAddress
import java.net.Socket
import java.text.NumberFormat
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.round as rint
import androidx.work.Logger
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.awaitWithin
import androidx.concurrent.futures.await

internal class SyncJobUnbuilt(
    val kind: Int,
    var label: Int,
    var subject: Any?,
    var target: Any?,
    var value: Any?,
    val extra: Any?,
) {
    /**
     * Any kind outside 0 to 14 falls through to writeLedgerEntry, so kind 15 and any out-of-range
     * value both write a ledger entry. The result is Unit for most kinds, a PrintResult for 5 and
     * 6, a worker Result for 9, and the helper's result for 4 and 8.
     */
    suspend fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> loadDetail(receiver as SaleDetail?)
        2 -> showRecordCounts()
        3 -> observeSettings(receiver as CoroutineScope)
        4 -> updateForeground()
        5 -> printToNetwork()
        6 -> runPrintJob()
        7 -> trackConstraints()
        8 -> runConstrainedWork()
        9 -> prefetchImages()
        10 -> applyCategoryChanges()
        else -> throw IllegalStateException("kind $kind stands in SyncJob")
    }

    /** Loads the customer and products of the sale, then checks whether the printer answers. */
    private suspend fun loadDetail(detail: SaleDetail?): Any {
        val viewModel = subject as SaleDetailViewModel
        // A null detail or a null or blank customerId skips the lookup, leaving customer null.
        val customerId = detail?.sale?.customerId
        val customer = if (customerId == null || customerId.isBlank()) {
            null
        } else {
            viewModel.customerRepository.getById(customerId)
        }
        // Each product is asked for once: three lines of the same product send a single id. A null
        // detail or a sale with no items gives an empty map without a query.
        val products = if (detail != null && detail.items.isNotEmpty()) {
            val productIds = detail.items.map { it.productId }.distinct()
            viewModel.salesRepository.getProductsByIds(detail.sale.shopId, productIds)
        } else {
            emptyMap()
        }
        // The sale, customer and products reach uiState before the printer probe, so they do not
        // wait up to two seconds for it.
        viewModel.uiState.value = viewModel.uiState.value.copy(
            detail = detail,
            customer = customer,
            products = products,
        )
        // Without a shop id there is nothing to probe, so printerUnavailable keeps whatever value
        // it had.
        val shopId = detail?.sale?.shopId ?: return Unit
        // Only the first emitted config is read. A missing config is treated like an enabled one
        // and the printer is probed.
        val printerConfig = viewModel.printerSettingsRepository.config.firstOrNull()
        val reachable = if (printerConfig != null && printerConfig.isDisabled) {
            false
        } else {
            // The probe is capped at 2000 ms. A timeout (null), a thrown error or a false answer
            // all end as unreachable, which sets printerUnavailable to true.
            runCatching {
                withTimeoutOrNull(2000L) { viewModel.isPrinterReachable(shopId) }
            }.getOrNull() ?: false
        }
        viewModel.uiState.value = viewModel.uiState.value.copy(printerUnavailable = !reachable)
        return Unit
    }

    private suspend fun showRecordCounts(): Any {
        val fragment = target as PrivacyDataFragment
        val salesView = value as TextView
        val customersView = subject as TextView
        val productsView = extra as TextView
        try {
            val counts = fragment.viewModel.settingsRepository.getResetRecordCounts()
            // The integer format follows the default locale, so a count of 1234 may read 1,234
            // before it is put into the format string.
            val format = NumberFormat.getIntegerInstance()
            salesView.text = fragment.getString(R.string.reset_records_format, format.format(counts.salesCount))
            customersView.text = fragment.getString(R.string.reset_records_format, format.format(counts.customersCount))
            productsView.text = fragment.getString(R.string.reset_records_format, format.format(counts.productsCount))
        } catch (e: Exception) {
            // Any failure, including one after some views were already filled, resets all three
            // views to the same fixed text.
            salesView.text = "0 records"
            customersView.text = "0 records"
            productsView.text = "0 records"
        }
        return Unit
    }

    private suspend fun observeSettings(scope: CoroutineScope): Any {
        val fragment = target as SettingsFragment
        val textView = subject as TextView
        val view = extra as View
        // loadSettings runs as a separate child of the given scope, so collecting below starts
        // without waiting for it.
        scope.launch { fragment.loadSettings() }
        // collect suspends here for as long as syncStatus keeps emitting, so the Unit below is
        // reached only if that flow completes.
        fragment.viewModel.syncStatus.collect { status ->
            textView.text = status
            // The view is hidden for a null or empty status and shown otherwise.
            view.isVisible = !status.isNullOrEmpty()
        }
        return Unit
    }

    private suspend fun updateForeground(): Any? {
        val worker = target as ListenableWorker
        val workerClassName = (value as WorkSpec).workerClassName
        val foregroundInfoAsync = worker.foregroundInfoAsync
        // A null result for the worker's foreground info future becomes an IllegalStateException
        // that names the worker class.
        val foregroundInfo = foregroundInfoAsync.awaitWithin(worker)
            ?: throw IllegalStateException(
                "Worker was marked important ($workerClassName) but did not provide ForegroundInfo"
            )
        Logger.get().debug(Logger.tagWithPrefix("WorkForegroundRunnable"), "Updating notification for $workerClassName")
        val foregroundUpdater = subject as WorkForegroundUpdater
        val context = extra as Context
        return foregroundUpdater.setForegroundAsync(context, worker.id, foregroundInfo).await()
    }

    /** Sends the raw bytes to the printer at [target]:[label] over a plain TCP socket. */
    private fun printToNetwork(): Any {
        val printerManager = subject as PrinterManager
        val logger = printerManager.crashLogger
        val host = target as String?
        val port = label
        // A null or blank host returns a failed DISCONNECTED result at once, without opening a
        // socket.
        if (host == null || host.isBlank()) {
            logger.setKey("printer_state", "DISCONNECTED")
            return PrintResult(false, ConnectionState.DISCONNECTED, "No IP address configured for network printer.")
        }
        val data = extra as ByteArray
        val result = runCatching {
            val socket = Socket()
            val timer = Timer("network-printer-watchdog", true)
            try {
                // The connect attempt waits at most 5000 ms. soTimeout bounds only reads, so the
                // daemon timer's task after 10000 ms is what covers a write that never returns.
                socket.connect(InetSocketAddress(host, port), 5000)
                socket.soTimeout = 10000
                // Watchdog in case the write blocks.
                timer.schedule(SocketWatchdogTask(printerManager, socket), 10000L)
                val outputStream = socket.getOutputStream()
                outputStream.write(data)
                outputStream.flush()
                logger.log("PrinterManager", "Network print completed to $host:$port; ${data.size} bytes sent.")
                PrintResult(true, ConnectionState.READY, "Printed to network printer.")
            } finally {
                timer.cancel()
                try {
                    socket.close()
                } catch (e: Exception) {
                }
            }
        }
        // On success the block's READY result is returned as is. Any exception, including a
        // connect timeout or an unknown host, is logged with host and port and becomes a
        // DISCONNECTED result.
        val error = result.exceptionOrNull() ?: return result.getOrThrow()
        logger.setKey("printer_state", "DISCONNECTED")
        logger.recordError("PrinterManager", "Network printing failed to $host:$port: ${error.message}", error)
        // When the error has no localized message, the text falls back to "timeout".
        val reason = error.localizedMessage ?: "timeout"
        return PrintResult(
            false,
            ConnectionState.DISCONNECTED,
            "Failed to connect to network printer ($host:$port): $reason",
        )
    }

    private suspend fun runPrintJob(): Any {
        val queue = subject as PrintQueueManager
        // The job id comes from extra, and a job that no longer exists throws instead of printing.
        val job = queue.printJobDao.getById(extra as String)
            ?: throw IllegalStateException("Print job not found.")
        val settings = queue.settingsRepository.getSettings()
        // A job whose content contains the kitchen ticket marker goes to the kitchen endpoint;
        // every other job goes to the receipt endpoint.
        val endpoint = if (job.content.contains("*** KITCHEN ORDER TICKET ***")) {
            settings.kitchenPrinterEndpoint()
        } else {
            settings.receiptPrinterEndpoint()
        }
        val result = queue.printerManager.printText(job.content, endpoint)
        // The attempt count passed on is the stored count plus one, so a job stored with 2
        // attempts is recorded as attempt 3. A null saleId is passed as an empty string.
        queue.recordOutcome(job.saleId ?: "", job.content, settings, result, job.attempts + 1, job.id)
        return result
    }

    private suspend fun trackConstraints(): Any {
        // The integer result goes into the shared AtomicInteger in subject, and then the future in
        // extra is cancelled with interruption allowed.
        val result = w3.f_2.a(target as WorkConstraintsTracker, value as WorkSpec)
        (subject as AtomicInteger).set(result)
        (extra as ListenableFuture<*>).cancel(true)
        return Unit
    }

    private suspend fun runConstrainedWork(): Any? =
        ConstraintTrackingWorker.b(
            target as ConstraintTrackingWorker,
            value as ListenableWorker,
            subject as WorkConstraintsTracker,
            extra as WorkSpec,
        )

    /** Warms the disk cache with the images of every product of the shop. */
    private suspend fun prefetchImages(): Any {
        val worker = extra as ImagePrefetchWorker
        val context = worker.appContext
        // The shop id from inputData takes priority. If it is null or blank, the code waits for
        // the first non-blank id from preferences, which gives null only if that flow ends without
        // one.
        var shopId = worker.inputData.getString("shop_id")
        if (shopId == null || shopId.isBlank()) {
            shopId = worker.preferences.observeShopId().firstOrNull { !it.isNullOrBlank() }
        }
        if (shopId == null) {
            // Having no shop still reports success, so WorkManager does not retry this work.
            return ListenableWorker.Result.success()
        }
        val products = worker.productDao.getAllForShop(shopId)
        val imageLoader = context.imageLoader
        for (product in products) {
            val url = product.imageUrl
            // Only non-blank http or https URLs are requested; null, blank and other schemes are
            // skipped.
            if (url != null && !url.isBlank() && (url.startsWith("http://") || url.startsWith("https://"))) {
                // The memory cache is disabled and the disk cache enabled, so prefetching fills
                // the disk cache without holding bitmaps in memory.
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
                // A failed image is ignored, so the loop goes on and the worker still returns
                // success.
                runCatching { imageLoader.execute(request) }
            }
        }
        return ListenableWorker.Result.success()
    }

    private suspend fun applyCategoryChanges(): Any {
        val sync = target as RealtimeSync
        val shopId = subject as String
        // Any error from applying the changes is logged with the shop id and not rethrown, so this
        // kind always returns Unit.
        val result = runCatching {
            sync.categoryChangeApplier.apply(shopId, extra as ArrayList<*>)
        }
        result.exceptionOrNull()?.let {
            sync.crashLogger.recordError("RealtimeSync", "Could not apply category changes for $shopId", it)
        }
        return Unit
    }

    /**
     * Marks `shops/{shopId}/sales/{saleId}` as DELETED with payment status CANCELLED
     * instead of deleting the document.
     */
}
