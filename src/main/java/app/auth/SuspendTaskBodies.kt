/*
 * The other suspend bodies of SuspendTask: file and CSV exports, barcode and category lookups,
 * kitchen tickets, device writes, USB and Bluetooth printer I/O and the splash collection. No code
 * calls them. They stand apart from SuspendTask.kt so that the class, whose syncPurchase the sync
 * manager calls, builds before the screens and services these bodies use.
 */
package app.auth

import android.app.PendingIntent
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.ui.auth.SplashFragment
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import customers.CustomerFormViewModel
import device.DeviceTokenManager
import java.io.File
import java.io.OutputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import pos.CategoryPickerFragment
import pos.PosViewModel
import app.pos.ui.RawTextLine
import app.settings.ui.PremiumPlan
import printer.KotFormatter
import app.printer.PrinterManager
import printer.PrinterRole
import app.printer.UsbPermissionReceiver
import products.ProductStatusRepository
import app.repository.AuthRepository
import app.repository.RefundTender
import app.saledetail.SalesHistoryViewModel
import sales.SalesViewModel
import sync.RealtimeSync
import app.sync.SyncManager

class SuspendTaskBodies {
    suspend fun splashNavigate(
        fragment: SplashFragment,
        progressBar: ProgressBar,
        statusText: TextView,
        detailText: TextView,
        scope: CoroutineScope
    ) {
        // collectLatest cancels a render that is still running when a newer state arrives, so only
        // the latest state finishes rendering; this call does not return while the state flow
        // stays active.
        fragment.viewModel.state.collectLatest { state ->
            fragment.renderSplashState(state, progressBar, statusText, scope, detailText)
        }
    }

    suspend fun exportPdf(component: CustomerDetailFragment, outputFile: File, pdfDoc: PdfDocument, context: Context): Any {
        // The file write and close run on the IO dispatcher, and any exception becomes a failed
        // Result instead of propagating; a success carries the absolute path for the toast.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                try {
                    outputFile.outputStream().use { pdfDoc.writeTo(it) }
                } finally {
                    pdfDoc.close()
                }
                outputFile.absolutePath
            }
        }
        // The isAdded check stops a toast from being shown after the fragment has left its
        // activity; because the Result is either a success or a failure, at most one toast
        // appears.
        if (component.isAdded) {
            if (result.isSuccess) {
                val path = result.getOrNull()
                Toast.makeText(context, "Saved to $path", Toast.LENGTH_SHORT).show()
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                error.printStackTrace()
                Toast.makeText(context, "Error exporting PDF", Toast.LENGTH_SHORT).show()
            }
        }
        // The result is typed Any, so Unit is returned explicitly.
        return Unit
    }

    suspend fun exportCustomer(form: CustomerFormViewModel, name: String, phone: String, address: String) {
        // Failures are swallowed; the caller does not need the saved customer.
        runCatching {
            // The form's own customerId is passed through unchanged, so the repository call and
            // not this method decides whether a record is created or updated.
            form.customerRepository.saveCustomer(form.customerId, name, phone, address)
        }
    }

    suspend fun checkMerchant(authRepository: AuthRepository, gst: String, pan: String, upiId: String, shopId: String): Any? {
        // Delegates straight to the merchant API and returns its result unchanged; exceptions
        // reach the caller.
        return authRepository.merchantApi.checkMerchant(gst, pan, upiId, shopId)
    }

    suspend fun loadCategory(fragment: CategoryPickerFragment, nameText: TextView, detailText: TextView, categoryId: String) {
        // Only the lookup runs off the main thread. The assignments that follow run back on the
        // caller's dispatcher, where the views can be touched.
        val category: CategoryEntity? = withContext(Dispatchers.IO) {
            fragment.loadCategory(categoryId)
        }
        fragment.selectedCategory = category
        // Save is enabled even when the lookup returns null, and the labels are redrawn from
        // whatever selectedCategory now holds.
        fragment.btnSave.isEnabled = true
        fragment.updateCategoryLabels(nameText, detailText)
    }

    suspend fun processPrinterKot(scope: PosViewModel, title: String, subtitle: String, orderId: String, items: List<*>) {
        try {
            val settings: SettingsEntity = scope.settingsRepository.getSettings()
            val printerConfig = settings.toPrinterConfig()
            // When the connection type is "NONE" no print is attempted; the user is only told the
            // ticket was saved.
            if (printerConfig.connectionType == "NONE") {
                scope.messageEvents.emit(RawTextLine("Ticket saved to kitchen orders!"))
                return
            }
            // The ticket shows only the last six characters in upper case; for example
            // "ord_9f3ab2c1" becomes "AB2C1" prefixed by its sixth-last character, giving
            // "3AB2C1". An id shorter than six is used whole.
            val shortOrderId = orderId.takeLast(6).uppercase(Locale.ROOT)
            val kotText = KotFormatter.format(title, subtitle, shortOrderId, items, printerConfig.paperWidth, null)
            val kotResult = scope.printService.printText(orderId, kotText, PrinterRole.KITCHEN)
            // A failed print result is reported as a saved ticket with a print warning, using
            // "check printer" when the result has no message.
            if (kotResult.success) {
                scope.messageEvents.emit(RawTextLine("Ticket sent to kitchen!"))
            } else {
                Log.w("PosViewModel", "KOT printing failed: ${kotResult.message}")
                scope.messageEvents.emit(RawTextLine("Ticket saved, but kitchen print failed: ${kotResult.message ?: "check printer"}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("PosViewModel", "KOT printing failed: ${e.message}", e)
            scope.messageEvents.emit(RawTextLine("Ticket saved, but kitchen printer error: ${e.localizedMessage ?: "check printer"}"))
        }
    }

    suspend fun exportProductsCsv(repo: ProductStatusRepository, context: Context, uri: Uri) {
        val result = runCatching {
            // The CSV is built before the output stream is opened, so a failure while building it
            // leaves the target file untouched.
            val csvBytes = repo.exportRepository.exportProductsCsv()
            context.contentResolver.openOutputStream(uri)?.use { out ->
                out.write(csvBytes)
            }
        }
        if (result.isSuccess) {
            repo.messages.emit("Products CSV exported successfully.")
        }
        // Success and failure are mutually exclusive, so exactly one message is emitted.
        val error = result.exceptionOrNull() ?: return
        repo.messages.emit("Export failed: ${error.message}")
    }

    suspend fun exportSalesHistory(viewModel: SalesHistoryViewModel, context: Context, uri: Uri) {
        val result = runCatching {
            val csvBytes = viewModel.exportRepository.exportReceiptsCsv()
            // A null stream is turned into an exception so that it is reported as a failure rather
            // than counted as a successful export.
            val stream = context.contentResolver.openOutputStream(uri)
                ?: throw IllegalStateException("Unable to open output file.")
            stream.use { it.write(csvBytes) }
        }
        if (result.isSuccess) {
            viewModel.messages.emit("Sales history exported successfully.")
        }
        val error = result.exceptionOrNull() ?: return
        // The exception's own message is shown when it has one; otherwise the generic text is
        // used.
        viewModel.messages.emit(error.message ?: "Failed to export sales history.")
    }

    suspend fun scanBarcodeIntoField(fragment: PurchaseEntryFragment, stub1: AutoCompleteTextView, stub2: TextInputEditText, stub3: TextInputLayout, stub4: TextInputEditText) {
        val scanResult = fragment.barcodeScanner.scanWithRetry(fragment.requireActivity())
        // Only a successful scan reaches the lookup; the matching list is the current value of the
        // products flow, read once.
        scanResult.getOrNull()?.let { raw ->
            val products = fragment.viewModel.products.value
            val code = raw.trim()
            var matched: ProductEntity? = null
            // A code that is empty after trimming matches nothing and falls through to the field
            // error, which quotes the untrimmed raw text.
            if (code.isNotEmpty()) {
                // Barcode match first, then fall back to SKU.
                matched = products.firstOrNull { it.barcode.equals(code, ignoreCase = true) }
                if (matched == null) {
                    matched = products.firstOrNull { it.sku.equals(code, ignoreCase = true) }
                }
            }
            if (matched != null) {
                fragment.bindProduct(matched, stub1, stub2, stub3, stub4)
            } else {
                stub3.error = fragment.getString(R.string.purchase_no_product_for_barcode, raw)
            }
        }
        scanResult.exceptionOrNull()?.let { error ->
            val msg = error.message
            // Failures whose message mentions "cancel" in any case are not shown, and neither are
            // blank messages; any other message is shown as a short toast.
            if (!msg.isNullOrBlank() && !msg.contains("cancel", ignoreCase = true)) {
                Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    suspend fun loadCustomerForCallback(callback: (CustomerEntity) -> Unit, salesViewModel: SalesViewModel, name: String, phone: String) {
        val result = runCatching {
            // Null is passed as the id and the address is empty. The callback runs only when
            // saving succeeds, and failures are dropped without notice.
            salesViewModel.customerRepository.saveCustomer(null, name, phone, "")
        }
        result.onSuccess { customer -> callback(customer) }
    }

    suspend fun fetchSalesSearch(callback: (Result<*>) -> Unit, salesViewModel: SalesViewModel, query: String, mode: RefundTender) {
        // The repository's Result is handed to the callback as it is, whether success or failure,
        // on the caller's dispatcher.
        val salesData = salesViewModel.salesRepository.search(query, mode)
        callback(salesData)
    }

    suspend fun unregisterDevice(registry: DeviceTokenManager, shopId: String): Result<Unit> {
        val result = runCatching {
            // The cached token is cleared first, so it is gone even when shopId is blank and no
            // Firestore call is made.
            registry.cachedToken = null
            if (shopId.isBlank()) {
                return@runCatching
            }
            // The document at shops/{shopId}/devices/{deviceId} is deleted and awaited, so the
            // success log is written only after Firestore confirms the delete.
            val deviceId = registry.deviceIdentifierResolve()
            FirebaseFirestore.getInstance().collection("shops")
                .document(shopId)
                .collection("devices")
                .document(deviceId)
                .delete()
                .await()

            registry.logger.info("DeviceTokenManager", "Unregistered device $deviceId from shop $shopId")
        }
        val error = result.exceptionOrNull()
        // Failures are logged and also returned inside the Result; nothing is thrown.
        if (error != null) {
            registry.logger.error("DeviceTokenManager", "Failed to unregister device from shop $shopId: ${error.message}", null)
        }
        return result
    }

    suspend fun applyPremiumPlan(fragment: PremiumUpgradeFragment, progressView: View?, progressText: TextView?, plan: PremiumPlan, planCard: MaterialCardView?) {
        val productId = plan.productId
        // The session is read once from the flow; a null session skips the explore branch and
        // continues with null shopId and uid.
        val session = fragment.authRepository.sessionFlow.first()
        // The explore branch returns before the plan card or progress views change, so the screen
        // keeps its previous state.
        if (session != null && session.isExploreSession()) {
            // Explore sessions are temporary, so they cannot hold a subscription.
            val builder = MaterialAlertDialogBuilder(fragment.requireContext())
            builder.setTitle("Create Real Store to Activate PRO")
            builder.setMessage("Explore Mode is a temporary sample session that auto-expires. To subscribe to ShopDesk PRO and keep your cloud sync and business records permanent, please create a real store account or sign in.")
            builder.setPositiveButton("Create Real Store") { _, _ -> fragment.openCreateStore(session) }
            builder.setNeutralButton("Sign In") { _, _ -> fragment.openSignIn(session) }
            builder.setNegativeButton("Cancel", null)
            builder.show()
            return
        }

        planCard?.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        progressText?.text = "Connecting to Google Play..."

        // Two product ids share the same base plan id; any unknown product id yields null, which
        // is passed on as it is.
        val basePlanId = when (productId) {
            "cloud_1year" -> "yearly-prepaid-3000"
            "sub_cloud_sync_pro_monthly" -> "monthly-prepaid-300"
            "sub_cloud_sync_pro_yearly" -> "yearly-prepaid-3000"
            else -> null
        }

        val billingManager = fragment.billingManager
        val activity = fragment.requireActivity()
        val shopId = session?.shopId
        val uid = session?.uid
        // launchSubscription runs on the billing manager's own dispatcher; the progress view is
        // hidden only after it returns, back on the caller's dispatcher.
        withContext(billingManager.billingDispatcher) {
            billingManager.launchSubscription(activity, shopId, productId, basePlanId, uid)
        }

        progressView?.visibility = View.GONE
    }

    suspend fun showUsbPermission(printerManager: PrinterManager, manager: UsbManager, device: UsbDevice, permissionIntent: PendingIntent) {
        // The coroutine suspends until the receiver resumes the continuation. The receiver is
        // registered before requestPermission, so the permission broadcast cannot arrive before
        // anyone is listening.
        suspendCancellableCoroutine<Boolean> { continuation ->
            val usbPermissionReceiver = UsbPermissionReceiver(device, continuation, printerManager)
            val filter = IntentFilter("com.oblelin.datafleepos.USB_PERMISSION")
            ContextCompat.registerReceiver(printerManager.context, usbPermissionReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
            manager.requestPermission(device, permissionIntent)
            // When the waiting coroutine is cancelled, the receiver is unregistered. runCatching
            // absorbs the error if it was already unregistered.
            continuation.invokeOnCancellation {
                runCatching { printerManager.context.unregisterReceiver(usbPermissionReceiver) }
            }
        }
    }

    suspend fun writeBluetooth(socket: BluetoothSocket, printerManager: PrinterManager, data: ByteArray, connectionError: Ref.ObjectRef<Throwable?>, bytesSent: AtomicInteger) {
        try {
            val out: OutputStream = socket.outputStream
            // bytesSent grows by each chunk's count as it is written, so after a failure part-way
            // through it still shows how many bytes went out.
            printerManager.writeInChunks(out, data, printerManager.chunkDelayMs) { sent -> bytesSent.addAndGet(sent) }
        } catch (e: Throwable) {
            // The error is stored for the caller instead of being thrown; a null element after
            // return means every chunk was written.
            connectionError.element = e
        }
    }

    suspend fun processBarcodeSnapshots(snapshots: ReceiveChannel<QuerySnapshot>, realtimeSync: RealtimeSync, shopId: String) {
        // The loop ends when the channel is closed; each snapshot is applied in arrival order, one
        // at a time.
        for (snapshot in snapshots) {
            val result = runCatching { realtimeSync.applyProductSnapshot(shopId, snapshot) }
            val error = result.exceptionOrNull()
            if (error != null) {
                // Cancellation is rethrown so the coroutine actually stops; any other failure is
                // logged and the loop moves on to the next snapshot.
                if (error is CancellationException) {
                    throw error
                }
                realtimeSync.logger.error("RealtimeSync", "Applying a product snapshot failed", error)
            }
        }
    }

    suspend fun proceedImageChain(request: coil.request.ImageRequest, imageLoader: coil.ImageLoader, size: coil.size.Size, eventListener: coil.EventListener, placeholderBitmap: Bitmap?): Any? {
        // The final boolean argument is true exactly when placeholderBitmap is non-null; the
        // request object is passed in three places.
        return c4.j(request, imageLoader.h, 0, request, size, eventListener, placeholderBitmap != null).b(request)
    }
}
