/*
 * OUT OF THE BUILD (README names it): the branches of ShopTaskCoroutine that no file of the app builds.
 * Only MainActivity (kind 3, the daily update prompt) and FragmentBindingCoroutine (kind 5, the product
 * form binding) construct ShopTaskCoroutine. Kinds 11-14 are library code that R8 merged into the class
 * (WorkManager's constraint/network-request waits and work-spec steps, kotlinx's deferred completion),
 * which the served WorkManager and kotlinx-coroutines artifacts already hold. The other kinds are app
 * tasks whose screens now launch their own jobs (category chips, kiosk order, product list/label/delete,
 * stock audit scan, purchase reconcile, session watch, sale history, settings, support tickets, printer
 * service bind and the ESC/POS print path, realtime sync start). Kept as they stood.
 */
package app.pos.ui

import admin.ChannelFailureListener
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.work.impl.model.WorkSpec
import app.billing.PlayPurchaseReconciler
import billing.ReconcileTask
import catalog.CategoryBuildTask
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.products.ProductListFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import common.ChangeFlow
import common.FlowCollectTask
import app.receivers.BuiltInPrinter
import imaging.ImageProcessor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import labels.QrLabelTask
import logging.AppLogger
import main.ActivityClickListener
import main.LicenseCollector
import main.SessionTask
import main.UpdateDismissListener
import app.model.LicenseEntitlement
import app.model.ShopInfo
import app.printer.ConnectionState
import app.printer.LabelBounds
import app.printer.PrintResult
import app.printer.PrinterEndpoint
import app.printer.PrinterManager
import app.printer.ThermalPrintFormatter
import products.CreateProductEvent
import products.OpenProductEvent
import products.PrefillProductEvent
import app.stock.ProductEditUiState
import app.stock.ProductListViewModel
import app.stock.ProductViewModel
import remote.CommandSnapshotListener
import repository.SaleDetailsTask
import app.repository.SalesRepository
import sales.DeleteSaleCallback
import app.saledetail.SalesHistoryViewModel
import sales.ScopedTask
import service.PrinterServiceConnection
import app.transfer.SessionExpiryMonitor
import app.support.MySupportRequestsUiState
import app.support.SortComparator
import app.support.SupportRequestsViewModel
import support.SupportTicketFragment
import sync.MerchantSnapshotListener
import app.sync.RealtimeSyncManager
import app.update.UpdateAvailable
import widgets.DialogClickListener
import widgets.ImageLoadTask

internal class ShopTaskCoroutineUnbuilt {

    // The label slot doubles as the target edge length until the image task runs.
    constructor(processor: ImageProcessor, uri: Uri, size: Int, file: File, completion: de.c_2<Any?>?) :
        this(22, size, processor, uri, file, completion)

    constructor(deferred: ze.t_2, block: ne.p_2<Any?, Any?, Any?>, completion: de.c_2<Any?>?) :
        this(12, 0, deferred, null, block as fe.i_2, completion)
    private fun awaitNetworkRequest(result: Any?): Any? {
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val scope = payload as bf.w_2
            val request: NetworkRequest? = (receiver as k3.e_2).a()
            if (request == null) {
                (scope as bf.v_2).X(null)
                return zd.x_2.a
            }
            val timeoutJob = ze.d0_2.v(scope, null, null, l6.k(20, null, extra as p3.e_2, scope), 3)
            val onState = b1.a1(4, timeoutJob, scope)
            val unregister: p3.d_2
            if (Build.VERSION.SDK_INT >= 30) {
                val sharedCallback = p3.h_2.a
                val connectivityManager: ConnectivityManager = (extra as p3.e_2).a
                synchronized(p3.h_2.b) {
                    val requests = p3.h_2.c
                    val wasEmpty = requests.isEmpty()
                    requests.put(onState, request)
                    if (wasEmpty) {
                        k3.u_2.e().a(p3.k.a, "NetworkRequestConstraintController register shared callback")
                        connectivityManager.registerDefaultNetworkCallback(sharedCallback)
                    }
                    k3.u_2.e().a(p3.k.a, "NetworkRequestConstraintController send initial capabilities")
                    val capabilities: NetworkCapabilities?
                    if (p3.h_2.e) {
                        capabilities = p3.h_2.d
                    } else {
                        capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        p3.h_2.d = capabilities
                        p3.h_2.e = true
                    }
                    onState.invoke(if (request.canBeSatisfiedBy(capabilities)) p3.a_2.a else p3.b_2(7))
                }
                unregister = p3.d_2(onState, connectivityManager, sharedCallback, 1)
            } else {
                val connectivityManager: ConnectivityManager = (extra as p3.e_2).a
                val callback = g4.h_2(onState)
                val registered = Ref.BooleanRef()
                try {
                    k3.u_2.e().a(p3.k.a, "NetworkRequestConstraintController register callback")
                    connectivityManager.registerNetworkCallback(request, callback)
                    registered.element = true
                } catch (e: RuntimeException) {
                    if (!we.u_2.D(e.javaClass.name, "TooManyRequestsException", false)) {
                        throw e
                    }
                    k3.u_2.e().b(p3.k.a, "NetworkRequestConstraintController couldn't register callback", e)
                    onState.invoke(p3.b_2(7))
                }
                unregister = p3.d_2(registered, connectivityManager, callback, 0)
            }
            val closeAction = o6.o2_2(unregister)
            state = 1
            if (q9.c_2.d(scope, closeAction, this) === suspended) {
                return suspended
            }
        }
        return zd.x_2.a
    }

    private fun reconcilePurchases(result: Any?): Any? {
        val reconciler = payload as PlayPurchaseReconciler
        val shopId = receiver as String
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        val done = zd.x_2.a
        val failure: Throwable
        if (label == 0) {
            sb.b_2.t(result)
            if (we.m_2.Z(shopId)) {
                return done
            }
            failure = try {
                val currentShopId = receiver as String
                val purchases = extra as List<*>
                state = 1
                val outcome = ze.d0_2.E(reconciler.ioDispatcher, ReconcileTask(currentShopId, reconciler, purchases, null, null), this)
                if (outcome === suspended) {
                    return suspended
                }
                return done
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        } else {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            failure = try {
                sb.b_2.t(result)
                return done
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        }
        AppLogger.error("PlayPurchaseReconciler", "Background Play reconciliation failed for shop=" + shopId, failure)
        return done
    }

    private fun collectSessionEvents(result: Any?): Any? {
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val scope = payload as ze.b0_2
            val monitor = receiver as SessionExpiryMonitor
            val events = monitor.sessionEvents
            val collector = FlowCollectTask(monitor, scope, extra as b1.g_2, null, 6)
            state = 1
            if (cf.n_2.h(events, collector, this) === suspended) {
                return suspended
            }
        }
        return zd.x_2.a
    }

    private fun startSessionWatch(result: Any?): Any? {
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val monitor = receiver as SessionExpiryMonitor
            val shop = payload as ShopInfo
            val callback = extra as b1.g_2
            state = 1
            if (monitor.watch(shop, callback, this) === suspended) {
                return suspended
            }
        }
        return zd.x_2.a
    }

    private fun refreshSession(result: Any?): Any? {
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                if (label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                sb.b_2.t(result)
                return zd.x_2.a
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val sessionStore = (receiver as SessionExpiryMonitor).sessionStore
            val shopId = (payload as ShopInfo).shopId
            state = 1
            if (sessionStore.refresh(shopId, this) === suspended) {
                return suspended
            }
        }
        val onRefreshed = extra as ne.l_2<Any?, Any?>
        state = 2
        if (onRefreshed.invoke(this) === suspended) {
            return suspended
        }
        return zd.x_2.a
    }

    private fun deleteSale(result: Any?): Any? {
        val callback = extra as DeleteSaleCallback
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        val outcome: Any?
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
            outcome = (result as zd.k).a
        } else {
            sb.b_2.t(result)
            val repository = (receiver as SalesHistoryViewModel).salesRepository
            val saleId = payload as String
            state = 1
            outcome = repository.deleteSale(saleId, true, this)
            if (outcome === suspended) {
                return suspended
            }
        }
        if (outcome !is zd.j) {
            callback.invoke(true, "Sale record deleted successfully.")
        }
        val error = zd.k.a(outcome)
        if (error != null) {
            callback.invoke(false, error.message ?: "Failed to delete sale.")
        }
        return zd.x_2.a
    }

    private fun observeSale(result: Any?): Any? {
        val viewModel = receiver as SalesHistoryViewModel
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val scope = payload as ze.b0_2
            val repository = viewModel.salesRepository
            val saleId = extra as String
            val changes = repository.changeSource.observe()
            val details = cf.n_2.w(ChangeFlow(changes, 1), SaleDetailsTask(null, repository, saleId, 2))
            val collector = ScopedTask(0, null, viewModel, scope)
            state = 1
            if (cf.n_2.h(details, collector, this) === suspended) {
                return suspended
            }
        }
        return zd.x_2.a
    }

    private fun observeSettings(result: Any?): Any? {
        val fragment = receiver as SettingsFragment
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
        } else {
            sb.b_2.t(result)
            val viewLifecycleOwner: LifecycleOwner = fragment.viewLifecycleOwner
            val block = ScopedTask(fragment, payload as TextView, extra as View, null, 3)
            state = 1
            if (androidx.lifecycle.w0_2.g(viewLifecycleOwner, Lifecycle.State.STARTED, block, this) === suspended) {
                return suspended
            }
        }
        return zd.x_2.a
    }

    // Decodes the picked image, crops it to a centered square and stores it at the target size.
    private fun saveSquareImage(result: Any?): Any? {
        val target = extra as File
        val size = state
        sb.b_2.t(result)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val processor = receiver as ImageProcessor
        val uri = payload as Uri
        ImageProcessor.openInputStream(processor, uri).use { BitmapFactory.decodeStream(it, null, options) }
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        if (outWidth <= 0 || outHeight <= 0) {
            throw IllegalArgumentException(a0.f_2.g(outWidth, outHeight, "Invalid image dimensions: ", ""))
        }
        val minSide = Math.min(outWidth, outHeight)
        var sampleSize = 1
        while (minSide / (sampleSize * 2) >= size) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        options.inMutable = false
        val decoded = ImageProcessor.openInputStream(processor, uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Cannot decode image: " + uri)
        var rotated: Bitmap? = null
        var cropped: Bitmap? = null
        var scaled: Bitmap? = null
        try {
            val oriented = ImageProcessor.applyExifOrientation(processor, uri, decoded)
            rotated = oriented
            val side = Math.min(oriented.width, oriented.height)
            val square = if (oriented.width == oriented.height) {
                oriented
            } else {
                Bitmap.createBitmap(oriented, (oriented.width - side) / 2, (oriented.height - side) / 2, side, side)
            }
            cropped = square
            val resized = if (square.width <= size && square.height <= size) {
                square
            } else {
                Bitmap.createScaledBitmap(square, size, size, true)
            }
            scaled = resized
            target.parentFile?.mkdirs()
            ImageProcessor.writeBitmap(processor, resized, target)
        } catch (e: Throwable) {
            decoded.recycle()
            if (rotated != null && rotated !== decoded) {
                rotated.recycle()
            }
            if (cropped != null && cropped !== rotated && cropped !== decoded) {
                cropped.recycle()
            }
            if (scaled != null && scaled !== cropped && scaled !== rotated && scaled !== decoded) {
                scaled.recycle()
            }
            throw e
        }
        decoded.recycle()
        if (rotated !== decoded) {
            rotated?.recycle()
        }
        if (cropped !== rotated && cropped !== decoded) {
            cropped?.recycle()
        }
        if (scaled != null && scaled !== cropped && scaled !== rotated && scaled !== decoded) {
            scaled.recycle()
        }
        return target
    }

    private fun loadSupportRequests(result: Any?): Any? {
        var viewModel = extra as SupportRequestsViewModel
        val uiState = viewModel.uiState
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        val done = zd.x_2.a
        var value = result
        val shopId: String
        var failure: Throwable? = null
        if (label == 2) {
            viewModel = receiver as SupportRequestsViewModel
            shopId = payload as String
            try {
                sb.b_2.t(value)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            if (label == 0) {
                sb.b_2.t(value)
                val scope = payload as ze.b0_2
                val loading = MySupportRequestsUiState.copyWith(uiState.h() as MySupportRequestsUiState, true, null, null, null, 14)
                uiState.j(null, loading)
                val authRepository = viewModel.authRepository
                payload = scope
                state = 1
                value = cf.n_2.p(authRepository.shopFlow, this)
                if (value === suspended) {
                    return suspended
                }
            } else if (label == 1) {
                sb.b_2.t(value)
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            val shop = value as ShopInfo?
            shopId = shop?.shopId ?: ""
            try {
                val dataSource = viewModel.remoteDataSource
                payload = shopId
                receiver = viewModel
                state = 2
                val fetched = dataSource.fetchRequests(shopId, this)
                if (fetched === suspended) {
                    return suspended
                }
                value = fetched
            } catch (e: Throwable) {
                failure = e
            }
        }
        var outcome: Any? = done
        if (failure == null) {
            try {
                val openRequests = ArrayList<Any?>()
                for (request in value as List<*>) {
                    if (!viewModel.remoteDataSource.isArchived(shopId, request as Map<*, *>)) {
                        openRequests.add(request)
                    }
                }
                val sorted = ae.n_2.S1(SortComparator(0), openRequests)
                val stateFlow = viewModel.uiState
                val current = stateFlow.h() as MySupportRequestsUiState
                val supportNumber = viewModel.contextHolder.context.getString(R.string.whatsapp_support_number_default)
                val loaded = MySupportRequestsUiState.copyWith(current, false, sorted, null, supportNumber, 4)
                stateFlow.j(null, loaded)
            } catch (e: Throwable) {
                failure = e
            }
        }
        if (failure != null) {
            outcome = sb.b_2.i(failure)
        }
        if (zd.k.a(outcome) != null) {
            val idle = MySupportRequestsUiState.copyWith(uiState.h() as MySupportRequestsUiState, false, null, null, null, 14)
            uiState.j(null, idle)
        }
        return done
    }

    private fun archiveTicket(result: Any?): Any? {
        val fragment = receiver as SupportTicketFragment
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 2) {
            var value = result
            if (label == 0) {
                sb.b_2.t(value)
                val authRepository = fragment.authRepository
                state = 1
                value = cf.n_2.p(authRepository.shopFlow, this)
                if (value === suspended) {
                    return suspended
                }
            } else if (label == 1) {
                sb.b_2.t(value)
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            val shop = value as ShopInfo?
            val shopId = shop?.shopId ?: ""
            val arguments: BaseBundle? = fragment.arguments
            val createdAt = if (arguments != null) arguments.getLong("arg_created_at") else 0L
            val dataSource = fragment.supportRequestRemoteDataSource
            val ticketId = payload as String
            val note = extra as String
            state = 2
            if (dataSource.archiveRequest(shopId, ticketId, createdAt, note, this) === suspended) {
                return suspended
            }
        } else {
            sb.b_2.t(result)
        }
        Toast.makeText(fragment.requireContext(), "Ticket archived.", Toast.LENGTH_SHORT).show()
        fragment.onArchived?.invoke()
        fragment.i()
        return zd.x_2.a
    }

    private fun bindPrinterService(result: Any?): Any? {
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
            return result
        }
        sb.b_2.t(result)
        val scope = payload as ze.b0_2
        val connectionRef = receiver as Ref.ObjectRef<Any?>
        val printer = extra as BuiltInPrinter
        payload = scope
        state = 1
        val continuation = ze.m_2(1, s9.g_2.z(this))
        continuation.s()
        val connection = PrinterServiceConnection(continuation, 1)
        connectionRef.element = connection
        val bound: Any? = try {
            val context: Context = printer.context
            val intent = Intent()
                .setClassName("recieptservice.com.recieptservice",
                    "recieptservice.com.recieptservice.service.PrinterService")
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            sb.b_2.i(e)
        }
        // A failed bind resumes the waiter right away instead of waiting for a connection callback.
        if (!((if (bound is zd.j) false else bound) as Boolean) && continuation.w()) {
            continuation.resumeWith(null)
        }
        val outcome = continuation.r()
        if (outcome === suspended) {
            return suspended
        }
        return outcome
    }

    // Turns the tagged receipt text into ESC/POS bytes and hands them to the configured printer.
    private fun formatAndPrint(result: Any?): Any? {
        val config = payload as PrinterEndpoint
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(result)
            return result
        }
        sb.b_2.t(result)
        val content = receiver as String
        val paperWidth = config.paperWidth
        val lineFeed: Byte = 10
        val normalized = ThermalPrintFormatter.normalize(content)
        val lineWidth = ThermalPrintFormatter.charsPerLine(paperWidth)
        val lines = ArrayList<String>()
        for (line in we.m_2.c0(normalized) as Iterable<String>) {
            val pieces = (if (we.u_2.K(line, "[[LOGO_PATH:", false)) ae.v_2.a
                else if (we.u_2.K(line, "[[PAYMENT_QR:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (we.u_2.K(line, "[[STORE_NAME:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (we.u_2.K(line, "[[INVOICE_TITLE:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (we.u_2.K(line, "[[CENTER:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (we.u_2.K(line, "[[FOOTER:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (we.u_2.K(line, "[[ROW:", false) && we.u_2.D(line, "]]", false)) rc.c_2.l0(line)
                else if (line.length <= lineWidth) rc.c_2.l0(line)
                else we.m_2.M(lineWidth, line)) as Iterable<String>
            ae.t_2.p1(pieces, lines)
        }
        val output = ArrayList<Byte>()
        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
        val logoLine = (we.m_2.c0(content) as Iterable<String>).firstOrNull {
            we.u_2.K(it, "[[LOGO_PATH:", false) && we.u_2.D(it, "]]", false)
        }
        var logoPath: String? = null
        if (logoLine != null) {
            val path = we.m_2.i0(we.m_2.h0(logoLine, "[[LOGO_PATH:"), "]]")
            if (!we.m_2.Z(path)) {
                logoPath = path
            }
        }
        if (logoPath != null) {
            val logoBytes: ByteArray? = try {
                val bitmap = BitmapFactory.decodeFile(logoPath)
                if (bitmap == null) {
                    null
                } else {
                    val prepared = ThermalPrintFormatter.prepareLogo(bitmap)
                    val maxSide = if (paperWidth >= 80) 250 else 150
                    val fitted = if (prepared.width <= maxSide && prepared.height <= maxSide) {
                        prepared
                    } else {
                        val limit = maxSide.toFloat()
                        var scale = limit / prepared.width
                        val heightScale = limit / prepared.height
                        if (scale > heightScale) {
                            scale = heightScale
                        }
                        Bitmap.createScaledBitmap(prepared, (prepared.width * scale).toInt(),
                            (prepared.height * scale).toInt(), true)
                    }
                    val encoded = ThermalPrintFormatter.encodeRaster(fitted, paperWidth)
                    if (fitted !== prepared) {
                        fitted.recycle()
                    }
                    if (prepared !== bitmap) {
                        prepared.recycle()
                    }
                    bitmap.recycle()
                    encoded
                }
            } catch (e: Exception) {
                Log.e("ThermalPrintFormatter", "Error encoding logo", e)
                null
            }
            if (logoBytes != null) {
                ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                ae.t_2.p1(ae.k.K0(logoBytes), output)
                ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                output.add(lineFeed)
            }
        }
        val columns = ThermalPrintFormatter.charsPerLine(paperWidth)
        for (line in lines) {
            val isStoreName = we.u_2.K(line, "[[STORE_NAME:", false)
            var sizeFlag = 17
            if (isStoreName && we.u_2.D(line, "]]", false)) {
                val storeName = we.m_2.x0(we.m_2.i0(we.m_2.h0(line, "[[STORE_NAME:"), "]]")).toString()
                if (ThermalPrintFormatter.needsRasterText(storeName)) {
                    val bitmap = ThermalPrintFormatter.renderText(storeName, paperWidth, 24, true)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                        ae.t_2.p1(ae.k.K0(encoded), output)
                        output.add(lineFeed)
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    }
                    bitmap.recycle()
                } else {
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    if (storeName.length * 2 > columns) {
                        sizeFlag = 1
                    }
                    ae.t_2.p1(ae.k.K0(byteArrayOf(29, 33, sizeFlag.toByte())), output)
                    val bytes = storeName.toByteArray(we.a_2.a)
                    ae.t_2.p1(ae.k.K0(bytes), output)
                    output.add(lineFeed)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    output.add(lineFeed)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                }
            } else if (we.u_2.K(line, "[[INVOICE_TITLE:", false) && we.u_2.D(line, "]]", false)) {
                val title = we.m_2.x0(we.m_2.i0(we.m_2.h0(line, "[[INVOICE_TITLE:"), "]]")).toString()
                if (ThermalPrintFormatter.needsRasterText(title)) {
                    val bitmap = ThermalPrintFormatter.renderText(title, paperWidth, 8, false)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                        ae.t_2.p1(ae.k.K0(encoded), output)
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    }
                    bitmap.recycle()
                } else {
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    val bytes = title.toByteArray(we.a_2.a)
                    ae.t_2.p1(ae.k.K0(bytes), output)
                    output.add(lineFeed)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                }
            } else if (we.u_2.K(line, "[[CENTER:", false) && we.u_2.D(line, "]]", false)) {
                val centered = we.m_2.x0(we.m_2.i0(we.m_2.h0(line, "[[CENTER:"), "]]")).toString()
                if (ThermalPrintFormatter.needsRasterText(centered)) {
                    val bitmap = ThermalPrintFormatter.renderText(centered, paperWidth, 8, false)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                        ae.t_2.p1(ae.k.K0(encoded), output)
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    }
                    bitmap.recycle()
                } else {
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    val bytes = centered.toByteArray(we.a_2.a)
                    ae.t_2.p1(ae.k.K0(bytes), output)
                    output.add(lineFeed)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                }
            } else if (we.u_2.K(line, "[[PAYMENT_QR:", false) && we.u_2.D(line, "]]", false)) {
                val qrText = we.m_2.x0(we.m_2.i0(we.m_2.h0(line, "[[PAYMENT_QR:"), "]]")).toString()
                if (!we.m_2.Z(qrText)) {
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    val wide = paperWidth >= 80
                    val maxModule = if (wide) 6 else 4
                    val printableDots = (if (wide) 576 else 384) - 16
                    val bytes = qrText.toByteArray(we.a_2.a)
                    val length = bytes.size
                    val capacities = ThermalPrintFormatter.QR_CAPACITIES
                    // Smallest QR version whose capacity fits the data, capped at 40.
                    var version = 0
                    while (true) {
                        if (version >= 40) {
                            version = -1
                            break
                        }
                        if (length <= capacities[version]) {
                            break
                        }
                        version++
                    }
                    if (version >= 0) {
                        version++
                    } else {
                        version = 40
                    }
                    ae.t_2.p1(ae.k.K0(byteArrayOf(29, 40, 107, 3, 0, 49, 67,
                        sb.b_2.g(printableDots / (version * 4 + 17), 1, maxModule).toByte())), output)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    val dataBytes = qrText.toByteArray(we.a_2.a)
                    val storeLength = dataBytes.size + 3
                    val storeCommand = rc.c_2.S()
                    storeCommand.addAll(ae.k.K0(byteArrayOf()))
                    storeCommand.addAll(ae.k.K0(dataBytes))
                    ae.t_2.p1(rc.c_2.E(storeCommand), output)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    output.add(lineFeed)
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                }
            } else if (we.u_2.K(line, "[[FOOTER:", false) && we.u_2.D(line, "]]", false)) {
                val footer = we.m_2.x0(we.m_2.i0(we.m_2.h0(line, "[[FOOTER:"), "]]")).toString()
                ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                var maxChars = (columns / 0.85f).toInt()
                if (maxChars < columns) {
                    maxChars = columns
                }
                maxChars -= 2
                for (rawLine in we.m_2.l0(footer, arrayOf("\n"), 6) as List<String>) {
                    val text = we.m_2.x0(rawLine).toString()
                    if (text.length == 0) {
                        output.add(lineFeed)
                    } else {
                        val wrapped: List<String>
                        if (text.length <= maxChars) {
                            wrapped = rc.c_2.l0(text)
                        } else {
                            val rows = ArrayList<String>()
                            var collected: List<String> = rows
                            var current = StringBuilder()
                            val pattern: Pattern = Pattern.compile("")
                            we.m_2.j0(0)
                            val matcher: Matcher = pattern.matcher(text)
                            val words: List<String>
                            if (!matcher.find()) {
                                words = rc.c_2.l0(text.toString())
                            } else {
                                val parts = ArrayList<String>(10)
                                var start = 0
                                do {
                                    parts.add(text.subSequence(start, matcher.start()).toString())
                                    start = matcher.end()
                                } while (matcher.find())
                                parts.add(text.subSequence(start, text.length).toString())
                                words = parts
                            }
                            for (word in words) {
                                if (word.length == 0) {
                                    continue
                                }
                                if (current.length == 0) {
                                    if (word.length <= maxChars) {
                                        current.append(word)
                                        continue
                                    }
                                    ae.t_2.p1(we.m_2.M(maxChars, word), rows)
                                    continue
                                }
                                val needed = current.length + 1
                                if (word.length + needed <= maxChars) {
                                    current.append(' ')
                                    current.append(word)
                                    continue
                                }
                                rows.add(current.toString())
                                current = StringBuilder()
                                if (word.length <= maxChars) {
                                    current.append(word)
                                    continue
                                }
                                ae.t_2.p1(we.m_2.M(maxChars, word), rows)
                            }
                            if (current.length > 0) {
                                rows.add(current.toString())
                            }
                            if (rows.isEmpty()) {
                                collected = rc.c_2.l0(text)
                            }
                            wrapped = collected
                        }
                        for (row in wrapped) {
                            val bitmap = ThermalPrintFormatter.renderText(row, paperWidth, 16, false)
                            val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                            if (encoded != null) {
                                ae.t_2.p1(ae.k.K0(encoded), output)
                            }
                            bitmap.recycle()
                        }
                    }
                }
                ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
            } else if (we.u_2.K(line, "[[ROW:", false) && we.u_2.D(line, "]]", false)) {
                val fields = we.m_2.l0(we.m_2.i0(we.m_2.h0(line, "[[ROW:"), "]]"), arrayOf(":::"), 6) as List<String>
                if (fields.size >= 8) {
                    val firstColumn = fields[0]
                    val secondColumn = fields[1]
                    val thirdColumn = fields[2]
                    val fourthColumn = fields[3]
                    we.t_2.A(fields[4])
                    val firstSpan = we.t_2.A(fields[5]) ?: 3
                    val secondSpan = we.t_2.A(fields[6]) ?: 6
                    val thirdSpan = we.t_2.A(fields[7]) ?: 7
                    val trailing = ae.n_2.D1(8, fields) as String?
                    if (trailing != null) {
                        we.m_2.w0(trailing)
                    }
                    val bitmap = ThermalPrintFormatter.renderRow(firstColumn, secondColumn, thirdColumn, fourthColumn,
                        firstSpan, secondSpan, thirdSpan, paperWidth)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                        ae.t_2.p1(ae.k.K0(encoded), output)
                    }
                    bitmap.recycle()
                }
            } else if (ThermalPrintFormatter.needsRasterText(line)) {
                val bitmap = ThermalPrintFormatter.renderText(line, paperWidth, 28, false)
                val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                if (encoded != null) {
                    ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
                    ae.t_2.p1(ae.k.K0(encoded), output)
                }
                bitmap.recycle()
            } else {
                val bytes = line.toByteArray(we.a_2.a)
                ae.t_2.p1(ae.k.K0(bytes), output)
                output.add(lineFeed)
            }
        }
        ae.t_2.p1(ae.k.K0(byteArrayOf()), output)
        val data = ae.n_2.V1(output)
        val printer = extra as PrinterManager
        state = 1
        val sent = ze.d0_2.E(gf.d_2.c, ShopTaskCoroutine(config, printer, data, null, 28), this)
        if (sent === suspended) {
            return suspended
        }
        return sent
    }

    // Prints the menu QR card, either as one rendered bitmap or as tagged receipt text.
    private fun printMenuQr(result: Any?): Any? {
        val qrUrl = extra as String
        val shopName = payload as String
        val printer = receiver as PrinterManager
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        val loaded: Any?
        if (label != 0) {
            if (label != 1) {
                if (label != 2) {
                    if (label != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                    return result as PrintResult
                }
                sb.b_2.t(result)
                return result as PrintResult
            }
            sb.b_2.t(result)
            loaded = result
        } else {
            sb.b_2.t(result)
            val settingsRepository = printer.settingsRepository
            state = 1
            loaded = settingsRepository.getSettings(this)
            if (loaded === suspended) {
                return suspended
            }
        }
        val settings = loaded as SettingsEntity
        val preferences = printer.sessionPreferences
        val graphicPrint = if (preferences != null) preferences.isGraphicPrintEnabled(settings.printerModel) else false
        val endpoint = settings.toPrinterEndpoint()
        if (graphicPrint) {
            val title = we.m_2.x0(shopName).toString()
            val url = we.m_2.x0(qrUrl).toString()
            val headerBounds = LabelBounds(22.0f, 16.0f, 212.0f, 96.0f)
            val badgeBounds = LabelBounds(22.0f, 164.0f, 212.0f, 206.0f)
            val captionBounds = LabelBounds(222.0f, 176.0f, 376.0f, 206.0f)
            val bitmap = Bitmap.createBitmap(384, 224, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(-1)
            ThermalPrintFormatter.drawHeader(canvas, title, headerBounds, "Our Menu")
            val linePaint = Paint(1)
            linePaint.color = -16777216
            linePaint.style = Paint.Style.STROKE
            linePaint.strokeWidth = 1.8f
            canvas.drawLine(22.0f, 102.0f, 212.0f, 102.0f, linePaint)
            var textWidth = 190.0f.toInt()
            if (textWidth < 1) {
                textWidth = 1
            }
            val textPaint = TextPaint(1)
            textPaint.color = -16777216
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, 0)
            // Shrinks the prompt until it fits in two lines of the 42px slot.
            var textSize = 15.5f
            var layout: StaticLayout?
            while (true) {
                if (!(textSize >= 10.0f)) {
                    layout = null
                    break
                }
                textPaint.textSize = textSize
                layout = ThermalPrintFormatter.buildLayout("Scan to view our menu & order", textPaint, textWidth, null)
                if (layout.lineCount <= 2 && layout.height <= 42.0f) {
                    break
                }
                textSize -= 0.5f
            }
            if (layout == null) {
                textPaint.textSize = 10.0f
                layout = ThermalPrintFormatter.buildLayout("Scan to view our menu & order", textPaint, textWidth, 2)
            }
            val centered = (42.0f - layout.height) / 2.0f
            val offset = if (centered < 0.0f) 0.0f else centered
            canvas.save()
            canvas.translate(22.0f, 110.0f + offset)
            layout.draw(canvas)
            canvas.restore()
            ThermalPrintFormatter.drawBadge(canvas, "SCAN FOR MENU", badgeBounds, 16.0f, 10.0f, 136.0f)
            if (url.length > 0) {
                ThermalPrintFormatter.drawQrCode(canvas, url, cd.a_2.M)
            }
            ThermalPrintFormatter.drawCaption(canvas, captionBounds, "SCAN TO ORDER")
            val raster = try {
                ThermalPrintFormatter.toRaster(bitmap)
            } finally {
                bitmap.recycle()
            }
            val command = ThermalPrintFormatter.wrapRasterCommand(raster)
            state = 2
            val sent = ze.d0_2.E(gf.d_2.c, ShopTaskCoroutine(endpoint, printer, command, null, 28), this)
            if (sent === suspended) {
                return suspended
            }
            return sent as PrintResult
        }
        val storeTag = "[[STORE_NAME:" + shopName + "]]"
        val qrTag = "[[PAYMENT_QR:" + qrUrl + "]]"
        val text = storeTag + "\nScan to view our menu and order!\n" + qrTag + "\n"
        state = 3
        val sent = printer.printText(text, endpoint, this)
        if (sent === suspended) {
            return suspended
        }
        return sent as PrintResult
    }

    private fun sendToPrinter(result: Any?): Any? {
        val data = extra as ByteArray
        val printer = payload as PrinterManager
        val endpoint = receiver as PrinterEndpoint
        val suspended = ee.a_2.COROUTINE_SUSPENDED
        val label = state
        var value = result
        if (label == 0) {
            sb.b_2.t(value)
            when (endpoint.connectionType) {
                "NETWORK" -> {
                    val host = endpoint.host
                    val port = endpoint.port
                    state = 4
                    value = ze.d0_2.E(gf.d_2.c, ScopedTask(host, printer, port, data, null), this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                "BUILT_IN" -> {
                    state = 3
                    value = PrinterManager.printBuiltIn(printer, data, this)
                    if (value === suspended) {
                        return suspended
                    }
                    return value as PrintResult
                }
                "USB" -> {
                    val vendorId = endpoint.vendorId
                    val productId = endpoint.productId
                    val deviceName = endpoint.deviceName
                    state = 2
                    value = printer.printUsb(vendorId, productId, deviceName, data, this)
                    if (value === suspended) {
                        return suspended
                    }
                    return value as PrintResult
                }
                "BLUETOOTH" -> {
                    val macAddress = endpoint.macAddress
                    val deviceName = endpoint.deviceName
                    state = 1
                    value = printer.printBluetooth(macAddress, deviceName, data, this)
                    if (value === suspended) {
                        return suspended
                    }
                    return value as PrintResult
                }
                else -> return PrintResult(false, ConnectionState.DISCONNECTED,
                    "Select a printer in Store Settings before printing.")
            }
        } else {
            if (label == 1) {
                sb.b_2.t(value)
                return value as PrintResult
            }
            if (label == 2) {
                sb.b_2.t(value)
                return value as PrintResult
            }
            if (label == 3) {
                sb.b_2.t(value)
                return value as PrintResult
            }
            if (label != 4) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            sb.b_2.t(value)
        }
        return value as PrintResult
    }

    // The create() branches of kinds 12 and 22, whose constructors stand above.
    fun create(value: Any?, continuation: de.c_2<Any?>): Any? = when (kind) {
            12 -> ShopTaskCoroutine(receiver as ze.t_2, extra as ne.p_2<Any?, Any?, Any?>, continuation)
                .also { it.payload = value }
            22 -> ShopTaskCoroutine(receiver as ImageProcessor, payload as Uri, state, extra as File, continuation)
            else -> null
    }

    fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Rebuilds the POS category chips, keeping the saved selection when it still exists.
                var selectedId = "__FILTER_ALL__"
                val fragment = extra as PosFragment
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val categories: List<CategoryEntity>
                val loaded: Any?
                val items: MutableList<Any?>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    items = receiver as ArrayList<Any?>
                    categories = payload as List<CategoryEntity>
                    sb.b_2.t(result)
                    loaded = result
                } else {
                    sb.b_2.t(result)
                    val pair = payload as zd.i_2
                    categories = pair.a as List<CategoryEntity>
                    val products = pair.b as List<*>
                    val saved = fragment.viewModel.savedStateHandle.a("selected_category") as String?
                    if (saved != null && categories.none { it.name == saved }) {
                        fragment.viewModel.savedStateHandle.d(null, "selected_category")
                    }
                    val allLabel = fragment.getString(R.string.pos_category_all)
                    items = ae.o_2.j1(CategoryItemUiModel(120, "__FILTER_ALL__", "__FILTER_ALL__", allLabel,
                        null, null, null, null)) as MutableList<Any?>
                    val task = CategoryBuildTask(13, null, categories, products)
                    payload = categories
                    receiver = items
                    state = 1
                    loaded = ze.d0_2.E(gf.d_2.c, task, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                items.addAll(loaded as List<Any?>)
                val saved = fragment.viewModel.savedStateHandle.a("selected_category") as String?
                if (saved != null) {
                    val entity = categories.firstOrNull { it.name == saved }
                    if (entity != null) {
                        val id = entity.id
                        if (id != null) {
                            selectedId = id
                        }
                    }
                }
                val adapter = fragment.categoryAdapter
                adapter.selectedCategoryId = selectedId
                val current = adapter.items
                if (!adapter.isReordering && current != items) {
                    current.clear()
                    current.addAll(items)
                    adapter.f()
                }
                return zd.x_2.a
            }
            1 -> {
                // Places a kiosk counter order and always clears the busy flag afterwards.
                val viewModel = payload as PosCartViewModel
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                if (label == 0) {
                    sb.b_2.t(result)
                } else if (label != 1 && label != 2 && label != 3 && label != 4) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    var orderOutcome: Any? = null
                    var confirmed = label == 2
                    var finished = label == 3 || label == 4
                    if (label == 0) {
                        val table = viewModel.tableName.h() as String?
                        val notes = if (table != null && !we.m_2.Z(table)) {
                            "Table: " + table + " | Kiosk Counter Order"
                        } else {
                            "Kiosk Counter Order"
                        }
                        val subtotal = viewModel.calculateSubtotal(extra as List<*>)
                        val tax = viewModel.calculateTax()
                        val discount = viewModel.calculateDiscount()
                        val receiptNumber = viewModel.savedStateHandle.a("restored_receipt_number") as String?
                        val ticketId = viewModel.savedStateHandle.a("restored_ticket_id") as String?
                        val repository = viewModel.salesRepository
                        val cart = extra as List<*>
                        state = 1
                        orderOutcome = SalesRepository.placeOrder(repository, cart, "PENDING", subtotal, tax, discount,
                            receiptNumber, null, "UNPAID", notes, null, null, null, ticketId, null, null, this, 112672)
                        if (orderOutcome === suspended) {
                            return suspended
                        }
                    } else {
                        sb.b_2.t(result)
                        if (label == 1) {
                            orderOutcome = (result as zd.k).a
                        }
                    }
                    if (!confirmed && !finished) {
                        val error = zd.k.a(orderOutcome)
                        if (error != null) {
                            val message = UiMessage(error.message ?: "Failed to place counter order.")
                            state = 4
                            if (viewModel.messages.emit(message, this) === suspended) {
                                return suspended
                            }
                            finished = true
                        } else {
                            val receiptId = orderOutcome as String
                            val uiState = viewModel.uiState
                            val handle = viewModel.savedStateHandle
                            handle.d(null, "restored_ticket_id")
                            handle.d(null, "restored_receipt_number")
                            handle.d(null, "printed_kot_items")
                            val total = ((uiState.a as cf.i1_2).h() as PosUiState).grandTotal
                            val orderType = ((uiState.a as cf.i1_2).h() as PosUiState).settings.orderType
                            synchronized(viewModel.cartLock) {
                                val empty = ae.v_2.a
                                viewModel.cartItems.i(empty)
                                viewModel.savedStateHandle.d(empty, "cart_items")
                                viewModel.onCartChanged(empty)
                            }
                            viewModel.recalculateCharges()
                            handle.d(null, "adhoc_delivery_charge")
                            handle.d(null, "adhoc_packing_charge")
                            viewModel.tableName.i(null)
                            handle.d(null, "selected_customer_id")
                            val event = CompletedSaleEvent(receiptId, total,
                                ((uiState.a as cf.i1_2).h() as PosUiState).settings.currencyCode,
                                "PENDING", orderType, false, false)
                            receiver = viewModel
                            state = 2
                            if (viewModel.saleCompletedEvents.emit(event, this) === suspended) {
                                return suspended
                            }
                            confirmed = true
                        }
                    }
                    if (confirmed) {
                        val target = receiver as PosCartViewModel
                        val message = UiMessage("Order placed! Please proceed to the counter to complete payment.")
                        receiver = null
                        state = 3
                        if (target.messages.emit(message, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (t: Throwable) {
                    viewModel.isPlacingOrder.j(null, false)
                    throw t
                }
                viewModel.isPlacingOrder.j(null, false)
                return zd.x_2.a
            }
            2 -> {
                val url = payload as String
                val imageView = receiver as ImageView
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                    loaded = result
                } else {
                    sb.b_2.t(result)
                    val task = ImageLoadTask(3, null, url)
                    state = 1
                    loaded = ze.d0_2.E(ze.n0_2.a, task, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val bitmap = loaded as Bitmap?
                // The view may have been recycled for another image while loading.
                if (imageView.tag == url) {
                    imageView.setImageBitmap(bitmap)
                    if (bitmap == null) {
                        imageView.visibility = View.GONE
                        (extra as TextView).visibility = View.GONE
                    }
                }
                return zd.x_2.a
            }
            4 -> {
                val shop = extra as ShopInfo
                val activity = receiver as MainActivity
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                } else {
                    sb.b_2.t(result)
                    val scope = payload as ze.b0_2
                    ze.d0_2.v(scope, null, null, SessionTask(activity, shop, null, 0), 3)
                    ze.d0_2.v(scope, null, null, SessionTask(activity, shop, null, 1), 3)
                    val licenseRepository = activity.licenseRepository
                    val entitlements = licenseRepository.observeEntitlement(shop.shopId)
                    val collector = LicenseCollector(activity, 0)
                    state = 1
                    if (entitlements.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return zd.x_2.a
            }
            6 -> {
                // Prints a QR label for the product and reports the outcome in the edit state.
                val viewModel = receiver as ProductViewModel
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val printed: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                    printed = result
                } else {
                    sb.b_2.t(result)
                    val gateway = viewModel.printer
                    val product = payload as ProductEntity
                    val name = product.name
                    val sku = product.sku
                    val price = product.price
                    val showPrice = extra as Boolean?
                    state = 1
                    val printer = gateway as PrinterManager
                    printed = ze.d0_2.E(gf.d_2.c, QrLabelTask(printer, showPrice, name, sku, price, null), this)
                    if (printed === suspended) {
                        return suspended
                    }
                }
                val printResult = printed as PrintResult
                val uiState = viewModel.uiState
                val current = uiState.h() as ProductEditUiState
                var message = printResult.message
                if (message == null) {
                    message = if (printResult.success) "__qr_label_sent__" else "__qr_label_failed__"
                }
                val updated = ProductEditUiState.copyWith(current, null, null, message, false, 11)
                uiState.j(null, updated)
                return zd.x_2.a
            }
            7 -> {
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                } else {
                    sb.b_2.t(result)
                    val shop = payload as ShopInfo?
                    if (shop != null) {
                        val shopId = shop.shopId
                        val entitlements: cf.h_2<*>
                        if (shop.isDemo()) {
                            val entitlement: LicenseEntitlement = rc.c_2.X(shopId)
                            entitlements = b1.t_2(entitlement, 1)
                        } else {
                            val licenseRepository = (receiver as ProductListFragment).licenseRepository
                            entitlements = licenseRepository.observeEntitlement(shopId)
                        }
                        val collector = LicenseBannerTask(shop, extra as View, null, 1)
                        state = 1
                        if (cf.n_2.h(entitlements, collector, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return zd.x_2.a
            }
            8 -> {
                // Deletes the product, then reports success or the failure message.
                val done = zd.x_2.a
                val product = extra as ProductEntity
                val viewModel = receiver as ProductListViewModel
                val messages = viewModel.messages
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val outcome: Any?
                if (label == 2) {
                    outcome = payload
                    sb.b_2.t(result)
                } else {
                    if (label == 0) {
                        sb.b_2.t(result)
                        outcome = try {
                            val repository = viewModel.productRepository
                            val productId = product.id
                            state = 1
                            if (repository.deleteProduct(productId, this) === suspended) {
                                return suspended
                            }
                            done
                        } catch (e: Throwable) {
                            sb.b_2.i(e)
                        }
                    } else if (label == 1) {
                        outcome = try {
                            sb.b_2.t(result)
                            done
                        } catch (e: Throwable) {
                            sb.b_2.i(e)
                        }
                    } else if (label == 3) {
                        sb.b_2.t(result)
                        return done
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    if (outcome !is zd.j) {
                        val deletedIds = viewModel.deletedIds
                        val updated = ae.i0_2.a0(deletedIds.h() as Set<*>, product.id)
                        deletedIds.j(null, updated)
                        payload = outcome
                        state = 2
                        if (messages.emit("__product_deleted__", this) === suspended) {
                            return suspended
                        }
                    }
                }
                val error = zd.k.a(outcome) ?: return done
                val message = error.message ?: ""
                payload = outcome
                state = 3
                if (messages.emit(message, this) !== suspended) {
                    return done
                }
                return suspended
            }
            9 -> {
                // Barcode lookup: local product first, then the global catalog, else a new product.
                val done = zd.x_2.a
                val viewModel = extra as ProductListViewModel
                val navigation = viewModel.navigationEvents
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                var code = ""
                var localMatch: Any? = null
                var catalogMatch: Any? = null
                lateinit var master: MasterProductEntity
                var step = 0
                when (state) {
                    0 -> {
                        sb.b_2.t(result)
                        code = we.m_2.x0(receiver as String).toString()
                        if (we.m_2.Z(code)) {
                            return done
                        }
                        val repository = viewModel.productRepository
                        payload = code
                        state = 1
                        localMatch = repository.findByBarcode(code, this)
                        if (localMatch === suspended) {
                            return suspended
                        }
                        step = 1
                    }
                    1 -> {
                        code = payload as String
                        sb.b_2.t(result)
                        localMatch = result
                        step = 1
                    }
                    2, 5, 6 -> {
                        sb.b_2.t(result)
                        return done
                    }
                    3 -> {
                        code = payload as String
                        sb.b_2.t(result)
                        catalogMatch = result
                        step = 3
                    }
                    4 -> {
                        master = payload as MasterProductEntity
                        sb.b_2.t(result)
                        step = 4
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (step == 1) {
                    val entity = localMatch as ProductEntity?
                    if (entity != null) {
                        val event = OpenProductEvent(entity.id)
                        payload = null
                        state = 2
                        if (navigation.emit(event, this) === suspended) {
                            return suspended
                        }
                        return done
                    }
                    val catalog = viewModel.masterCatalog
                    payload = code
                    state = 3
                    catalogMatch = catalog.lookup(code, this)
                    if (catalogMatch === suspended) {
                        return suspended
                    }
                    step = 3
                }
                if (step == 3) {
                    val candidate = catalogMatch as MasterProductEntity?
                    if (candidate == null) {
                        val event = CreateProductEvent(code)
                        payload = null
                        state = 6
                        if (navigation.emit(event, this) === suspended) {
                            return suspended
                        }
                        return done
                    }
                    master = candidate
                    val messages = viewModel.messages
                    payload = master
                    state = 4
                    if (messages.emit("Found  in Global Catalog", this) === suspended) {
                        return suspended
                    }
                }
                val event = PrefillProductEvent(master.barcode, master.name, master.price.toString(), master.category, master.brand)
                payload = null
                state = 5
                if (navigation.emit(event, this) !== suspended) {
                    return done
                }
                return suspended
            }
            10 -> {
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                } else {
                    sb.b_2.t(result)
                    val auditViewModel = (receiver as StockAuditFragment).viewModel
                    val code = payload as String
                    state = 1
                    if (auditViewModel.recordScan(code, this) === suspended) {
                        return suspended
                    }
                }
                (extra as EditText).setText("")
                return zd.x_2.a
            }
            11 -> {
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val value: Any?
                val ref: Ref.ObjectRef<Any?>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ref = receiver as Ref.ObjectRef<Any?>
                    sb.b_2.t(result)
                    value = result
                } else {
                    sb.b_2.t(result)
                    ref = payload as Ref.ObjectRef<Any?>
                    val task = extra as p2.m_2
                    receiver = ref
                    state = 1
                    value = task.a(this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                ref.element = value
                return zd.x_2.a
            }
            12 -> {
                // Runs the block and completes the deferred with its value or failure.
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val outcome: Any?
                val deferred: ze.s_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    deferred = payload as ze.s_2
                    outcome = try {
                        sb.b_2.t(result)
                        result
                    } catch (e: Throwable) {
                        sb.b_2.i(e)
                    }
                } else {
                    sb.b_2.t(result)
                    val scope = payload as ze.b0_2
                    deferred = receiver as ze.t_2
                    val block = extra as fe.i_2
                    outcome = try {
                        payload = deferred
                        state = 1
                        val value = (block as ne.p_2<Any?, Any?, Any?>).invoke(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } catch (e: Throwable) {
                        sb.b_2.i(e)
                    }
                }
                val error = zd.k.a(outcome)
                val target = deferred as ze.t_2
                if (error == null) {
                    target.G(outcome)
                } else {
                    target.U(error)
                }
                return zd.x_2.a
            }
            13 -> return awaitNetworkRequest(result)
            14 -> {
                val spec = payload as WorkSpec
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    sb.b_2.t(result)
                } else {
                    sb.b_2.t(result)
                    val constraintStates = (receiver as p3.j).c(spec)
                    val collector = b5.g_2(9, extra as p3.g_2, spec)
                    state = 1
                    if (constraintStates.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return zd.x_2.a
            }
            15 -> return reconcilePurchases(result)
            16 -> return startSessionWatch(result)
            17 -> return collectSessionEvents(result)
            18 -> return refreshSession(result)
            19 -> return deleteSale(result)
            20 -> return observeSale(result)
            21 -> return observeSettings(result)
            22 -> return saveSquareImage(result)
            23 -> return loadSupportRequests(result)
            24 -> return archiveTicket(result)
            25 -> return bindPrinterService(result)
            26 -> return formatAndPrint(result)
            27 -> return printMenuQr(result)
            28 -> return sendToPrinter(result)
            else -> {
                // Starts realtime sync for the shop: merchant listener, admin command channel, then license-gated listeners.
                val suspended = ee.a_2.COROUTINE_SUSPENDED
                val label = state
                val scope: ze.b0_2
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        sb.b_2.t(result)
                        return zd.x_2.a
                    }
                    scope = payload as ze.b0_2
                    sb.b_2.t(result)
                    loaded = result
                } else {
                    sb.b_2.t(result)
                    scope = payload as ze.b0_2
                    if (FirebaseApp.getApps((receiver as RealtimeSyncManager).context).isEmpty()) {
                        return zd.x_2.a
                    }
                    if (!(receiver as RealtimeSyncManager).syncPreferences.isMultiDeviceEnabled()) {
                        return zd.x_2.a
                    }
                    val manager = receiver as RealtimeSyncManager
                    val shopId = extra as String
                    val firestore = FirebaseFirestore.getInstance()
                    manager.merchantRegistration = firestore.collection("merchants").document(shopId)
                        .addSnapshotListener(MerchantSnapshotListener(manager, shopId, 4))
                    val adminCommands = (receiver as RealtimeSyncManager).adminCommands
                    synchronized(adminCommands) {
                        if (!we.m_2.Z(shopId) && !FirebaseApp.getApps(adminCommands.context).isEmpty()) {
                            if (!(adminCommands.activeShopId == shopId && adminCommands.commandRegistration != null)) {
                                synchronized(adminCommands) {
                                    val previous: ListenerRegistration? = adminCommands.commandRegistration
                                    if (previous != null) {
                                        previous.remove()
                                    }
                                    adminCommands.commandRegistration = null
                                }
                                adminCommands.activeShopId = shopId
                                val shopRef: DocumentReference = FirebaseFirestore.getInstance()
                                    .collection("shops").document(shopId)
                                val channelRef: DocumentReference = shopRef.collection("settings")
                                    .document("adminChannel")
                                channelRef.set(ae.d0_2.j0(
                                    zd.i_2("protocolVersion", 1),
                                    zd.i_2("lastSeenAt", System.currentTimeMillis()),
                                    zd.i_2("appVersionCode", 139)
                                )).addOnFailureListener(ChannelFailureListener(adminCommands, shopId))
                                adminCommands.commandRegistration = shopRef.collection("adminCommands")
                                    .whereEqualTo("status", "PENDING")
                                    .addSnapshotListener(CommandSnapshotListener(3, adminCommands, shopId))
                                AppLogger.info("AdminCommands", "Listening for remote changes for shop " + shopId)
                            }
                        }
                    }
                    val licenseRepository = (receiver as RealtimeSyncManager).licenseRepository
                    payload = scope
                    state = 1
                    loaded = licenseRepository.fetchEntitlement(extra as String, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val entitlement = loaded as LicenseEntitlement
                if (entitlement.isTrial || entitlement.isPro()) {
                    if (entitlement.isActive()) {
                        if (!ze.d0_2.r(scope)) {
                            AppLogger.info("RealtimeSync", "Attach cancelled for " + (extra as String)
                                + " before listeners were registered")
                            return zd.x_2.a
                        }
                        val manager = receiver as RealtimeSyncManager
                        val shopId = extra as String
                        payload = null
                        state = 2
                        if (RealtimeSyncManager.attachListeners(manager, shopId, this) === suspended) {
                            return suspended
                        }
                        return zd.x_2.a
                    }
                }
                AppLogger.info("RealtimeSync", "Multi-device realtime sync disabled for non-PRO/non-trial shop: " + (extra as String))
                return zd.x_2.a
            }
        }
    }
}
