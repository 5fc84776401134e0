/*
 * OUT OF THE BUILD (README names it): the branches of ShopTaskCoroutine that no file of the app builds.
 * Only MainActivity (kind 3, the daily update prompt), FragmentBindingCoroutine (kind 5, the product
 * form binding) and PosFragment (kind 0, the category panel) construct ShopTaskCoroutine. Kinds 11-14 are library code that R8 merged into the class
 * (WorkManager's constraint/network-request waits and work-spec steps, kotlinx's deferred completion),
 * which the served WorkManager and kotlinx-coroutines artifacts already hold. The other kinds are app
 * tasks whose screens now launch their own jobs (kiosk order, product list/label/delete,
 * stock audit scan, purchase reconcile, session watch, sale history, settings, support tickets, printer
 * service bind and the ESC/POS print path, realtime sync start). Kept as they stood.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Constraints
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.NetworkRequestConstraintController
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the coroutine bodies picked by kind. Inputs arrive in receiver, payload and extra, and
 * state serves as the resume label; each branch casts these slots to the types it expects, so
 * wrong types throw ClassCastException. A body sets state before each suspending call and returns
 * COROUTINE_SUSPENDED when that call suspends. The next resume re-enters the same branch with that
 * label and first rethrows any failure of the call through throwOnFailure. A label that the branch
 * never sets throws IllegalStateException. Any value needed after a suspension must be stored in
 * these slots, because locals do not survive it.
 */
internal class ShopTaskCoroutineUnbuilt {

    // The label slot doubles as the target edge length until the image task runs.
    constructor(processor: ImageProcessor, uri: Uri, size: Int, file: File, completion: Continuation<Any?>?) :
        this(22, size, processor, uri, file, completion)

    /**
     * Kind 12 starts with state 0 and an empty payload. create fills payload with the scope, and
     * the block is kept in extra as a SuspendLambda.
     */
    constructor(deferred: CompletableDeferred<Any?>, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) :
        this(12, 0, deferred, null, block as SuspendLambda, completion)
    /**
     * Kind 13 is a producer body. It tells onState whether the constraints' required network
     * request can be met, then stays open until the channel closes. Label 0 does the registration
     * and suspends in awaitClose with state 1. A resume with state 1 only rethrows a failure and
     * returns Unit.
     */
    private fun awaitNetworkRequest(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Resumed after awaitClose has returned, so the close action has already run and only
            // a failure of that wait is rethrown here.
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            val scope = payload as ProducerScope<Any?>
            val request: NetworkRequest? = (receiver as Constraints).requiredNetworkRequest
            // With no required network request there is nothing to watch. The channel is closed at
            // once, no job is launched and no callback is registered.
            if (request == null) {
                (scope as ProducerScope<Any?>).close(null)
                return Unit
            }
            // The job is launched before any callback is registered, so it runs alongside the
            // whole wait. It is built from the controller and the producer scope.
            val timeoutJob = scope.launch(block = l6.k(20, null, extra as NetworkRequestConstraintController, scope))
            val onState = b1.a1(4, timeoutJob, scope)
            val unregister: p3.d_2
            // On API 30 and above, one default-network callback is shared through the request map.
            // Below 30, each request registers its own callback.
            if (Build.VERSION.SDK_INT >= 30) {
                val sharedCallback = p3.h_2.a
                val connectivityManager: ConnectivityManager = (extra as NetworkRequestConstraintController).a
                synchronized(p3.h_2.b) {
                    val requests = p3.h_2.c
                    // The shared callback is registered only by the first waiter, which is known
                    // because the map was empty before this put. Later waiters just add their
                    // entry while holding the same lock.
                    val wasEmpty = requests.isEmpty()
                    requests.put(onState, request)
                    if (wasEmpty) {
                        Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController register shared callback")
                        connectivityManager.registerDefaultNetworkCallback(sharedCallback)
                    }
                    Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController send initial capabilities")
                    // The initial capabilities come from the cached value once the flag says one
                    // is stored. Otherwise the active network's capabilities are read, cached, and
                    // the flag is set, so later waiters skip the system call.
                    val capabilities: NetworkCapabilities?
                    if (p3.h_2.e) {
                        capabilities = p3.h_2.d
                    } else {
                        capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        p3.h_2.d = capabilities
                        p3.h_2.e = true
                    }
                    // The waiter gets a state right away instead of waiting for the first network
                    // change. It is met when the request can be satisfied by the current
                    // capabilities, and not met otherwise.
                    onState.invoke(if (request.canBeSatisfiedBy(capabilities)) ConstraintsState.ConstraintsMet else ConstraintsState.ConstraintsNotMet(7))
                }
                unregister = p3.d_2(onState, connectivityManager, sharedCallback, 1)
            } else {
                val connectivityManager: ConnectivityManager = (extra as NetworkRequestConstraintController).a
                val callback = g4.h_2(onState)
                // registered becomes true only after registerNetworkCallback returns without
                // throwing.
                val registered = Ref.BooleanRef()
                try {
                    Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController register callback")
                    connectivityManager.registerNetworkCallback(request, callback)
                    registered.element = true
                } catch (e: RuntimeException) {
                    // Only an exception whose class name ends in TooManyRequestsException is
                    // absorbed, matched by name. Any other RuntimeException propagates and ends
                    // this body before the wait.
                    if (!e.javaClass.name.endsWith("TooManyRequestsException", false)) {
                        throw e
                    }
                    Logger.get().b(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController couldn't register callback", e)
                    // When the system refuses another callback, the waiter is told at once that
                    // the constraint is not met. The body still goes on to wait for the channel to
                    // close.
                    onState.invoke(ConstraintsState.ConstraintsNotMet(7))
                }
                unregister = p3.d_2(registered, connectivityManager, callback, 0)
            }
            val closeAction = o6.o2_2(unregister)
            // state must be set before the suspending call, so that a later resume enters the
            // label 1 branch instead of registering a second time.
            state = 1
            if ((suspend { scope.awaitClose(closeAction) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Kind 15 runs ReconcileTask on the reconciler's IO dispatcher with the shop id and the
     * purchase list. A blank shop id ends the body at once. Cancellation is rethrown. Any other
     * failure is logged with the shop id and swallowed, whether it is thrown right away or
     * delivered on resume, so the caller sees Unit.
     */
    private fun reconcilePurchases(result: Any?): Any? {
        val reconciler = payload as PlayPurchaseReconciler
        val shopId = receiver as String
        val suspended = COROUTINE_SUSPENDED
        val label = state
        val done = Unit
        val failure: Throwable
        if (label == 0) {
            Result<Any?>(result).throwOnFailure()
            if (shopId.isBlank()) {
                return done
            }
            // The try covers both starting the task and an immediate result. Only a suspension
            // leaves early with COROUTINE_SUSPENDED.
            failure = try {
                val currentShopId = receiver as String
                val purchases = extra as List<*>
                state = 1
                val outcome = (suspend { withContext(reconciler.ioDispatcher, ReconcileTask(currentShopId, reconciler, purchases, null, null)) }).startCoroutineUninterceptedOrReturn(this)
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
                Result<Any?>(result).throwOnFailure()
                return done
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        }
        // Reached only with a caught failure; both labels fall through to this point after
        // catching it.
        AppLogger.error("PlayPurchaseReconciler", "Background Play reconciliation failed for shop=" + shopId, failure)
        return done
    }

    /**
     * Kind 17 collects the monitor's session events into a FlowCollectTask built from the monitor,
     * the scope and the callback. It returns Unit only when that collection ends. A resume with
     * state 1 just rethrows a failure.
     */
    private fun collectSessionEvents(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            val scope = payload as CoroutineScope
            val monitor = receiver as SessionExpiryMonitor
            val events = monitor.sessionEvents
            val collector = FlowCollectTask(monitor, scope, extra as suspend () -> Unit, null, 6)
            state = 1
            if ((suspend { events.collect(collector) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Kind 16 suspends in the monitor's watch for the shop and callback read from payload and
     * extra. It returns Unit when watch completes.
     */
    private fun startSessionWatch(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            val monitor = receiver as SessionExpiryMonitor
            val shop = payload as ShopInfo
            val callback = extra as suspend () -> Unit
            state = 1
            if (monitor.watch(shop, callback, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Kind 18 runs two steps in order. It first refreshes the session store for the shop (state
     * 1), then invokes the callback from extra as a suspend function (state 2). A resume with
     * state 1 falls through to the callback, and one with state 2 only rethrows and returns.
     */
    private fun refreshSession(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                if (label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Result<Any?>(result).throwOnFailure()
                return Unit
            }
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            val sessionStore = (receiver as SessionExpiryMonitor).sessionStore
            val shopId = (payload as ShopInfo).shopId
            state = 1
            if (sessionStore.refresh(shopId, this) === suspended) {
                return suspended
            }
        }
        // The callback receives this object as its continuation, so a callback that suspends
        // resumes here with state 2.
        val onRefreshed = extra as Function1<Any?, Any?>
        state = 2
        if (onRefreshed.invoke(this) === suspended) {
            return suspended
        }
        return Unit
    }

    /**
     * Kind 19 deletes the sale by id through the view model's repository and reports to the
     * callback. On success it passes true with a fixed text. On failure it passes false with the
     * error message, or a fallback text when the error has none.
     */
    private fun deleteSale(result: Any?): Any? {
        val callback = extra as DeleteSaleCallback
        val suspended = COROUTINE_SUSPENDED
        val label = state
        val outcome: Any?
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
            outcome = (result as Result<*>).value
        } else {
            Result<Any?>(result).throwOnFailure()
            val repository = (receiver as SalesHistoryViewModel).salesRepository
            val saleId = payload as String
            state = 1
            // The repository hands back a Result value instead of throwing, so a failed delete
            // reaches the callback below.
            outcome = repository.deleteSale(saleId, true, this)
            if (outcome === suspended) {
                return suspended
            }
        }
        if (outcome !is Result.Failure) {
            callback.invoke(true, "Sale record deleted successfully.")
        }
        val error = Result<Any?>(outcome).exceptionOrNull()
        if (error != null) {
            callback.invoke(false, error.message ?: "Failed to delete sale.")
        }
        return Unit
    }

    /**
     * Kind 20 watches one sale. Each signal from the repository's change source goes through
     * ChangeFlow and then mapLatest into SaleDetailsTask for the sale id, so a newer change
     * cancels an unfinished load. Results go to a ScopedTask built with the view model and the
     * scope, and the body returns only when that flow ends.
     */
    private fun observeSale(result: Any?): Any? {
        val viewModel = receiver as SalesHistoryViewModel
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            val scope = payload as CoroutineScope
            val repository = viewModel.salesRepository
            val saleId = extra as String
            val changes = repository.changeSource.observe()
            val details = ChangeFlow(changes, 1).mapLatest(SaleDetailsTask(null, repository, saleId, 2))
            val collector = ScopedTask(0, null, viewModel, scope)
            state = 1
            if ((suspend { details.collect(collector) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Kind 21 runs a ScopedTask built from the fragment and two views each time the view lifecycle
     * reaches STARTED, and cancels it when the lifecycle drops below STARTED. repeatOnLifecycle
     * returns only once the lifecycle is destroyed, which is when this body resumes with state 1.
     */
    private fun observeSettings(result: Any?): Any? {
        val fragment = receiver as SettingsFragment
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
        } else {
            Result<Any?>(result).throwOnFailure()
            // This is read at label 0. Fragment.viewLifecycleOwner throws when the fragment has no
            // view, so this kind must start while the view exists.
            val viewLifecycleOwner: LifecycleOwner = fragment.viewLifecycleOwner
            val block = ScopedTask(fragment, payload as TextView, extra as View, null, 3)
            state = 1
            if ((suspend { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    // Decodes the picked image, crops it to a centered square and stores it at the target size.
    private fun saveSquareImage(result: Any?): Any? {
        val target = extra as File
        val size = state
        Result<Any?>(result).throwOnFailure()
        val options = BitmapFactory.Options()
        // The first pass reads only the bounds, so the whole image is not decoded just to measure
        // it.
        options.inJustDecodeBounds = true
        val processor = receiver as ImageProcessor
        val uri = payload as Uri
        ImageProcessor.openInputStream(processor, uri).use { BitmapFactory.decodeStream(it, null, options) }
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        // BitmapFactory leaves the bounds at -1 when the stream is not a decodable image, so such
        // input ends here.
        if (outWidth <= 0 || outHeight <= 0) {
            throw IllegalArgumentException("Invalid image dimensions: ${outWidth}x$outHeight")
        }
        val minSide = Math.min(outWidth, outHeight)
        var sampleSize = 1
        // The sample size doubles while the short side would stay at or above size. For a short
        // side of 4000 and size 512: 2000 passes, so the sample is 2; 1000 passes, so it is 4; 500
        // fails, so it stays 4. The decoded short side is then about 1000.
        while (minSide / (sampleSize * 2) >= size) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        // The second pass decodes for real with that sample size. The short side stays at or above
        // size whenever the source is at least that large.
        options.inJustDecodeBounds = false
        options.inMutable = false
        val decoded = ImageProcessor.openInputStream(processor, uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Cannot decode image: " + uri)
        var rotated: Bitmap? = null
        var cropped: Bitmap? = null
        var scaled: Bitmap? = null
        try {
            // The orientation is applied before cropping, so the square is cut from the upright
            // image.
            val oriented = ImageProcessor.applyExifOrientation(processor, uri, decoded)
            rotated = oriented
            val side = Math.min(oriented.width, oriented.height)
            val square = if (oriented.width == oriented.height) {
                oriented
            } else {
                // The crop is centered. A 1000x750 image gives a side of 750 and a crop starting
                // at x 125, y 0.
                Bitmap.createBitmap(oriented, (oriented.width - side) / 2, (oriented.height - side) / 2, side, side)
            }
            cropped = square
            // Images are only ever shrunk. A square at or under size is written unchanged and is
            // never scaled up.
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
        // The success path uses the same identity checks, so a bitmap shared between steps is not
        // recycled twice. By this point the file is already written.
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
        // The target file is the task's result.
        return target
    }

    /**
     * Kind 23 loads the shop's open support tickets into the view model's ui state. It publishes
     * the loading state, reads one shop from the auth repository (state 1), then fetches the
     * requests (state 2). It drops archived requests, sorts the rest with SortComparator(0), and
     * writes them with the support number. Any failure other than cancellation is logged and
     * leaves the state with loading cleared.
     */
    private fun loadSupportRequests(result: Any?): Any? {
        var viewModel = extra as SupportRequestsViewModel
        val uiState = viewModel.uiState
        val suspended = COROUTINE_SUSPENDED
        val label = state
        val done = Unit
        var value = result
        val shopId: String
        var failure: Throwable? = null
        // After the fetch, locals are gone, so the view model and shop id are read back from
        // receiver and payload, where they were saved before suspending. A failed fetch is kept so
        // it can be logged below.
        if (label == 2) {
            viewModel = receiver as SupportRequestsViewModel
            shopId = payload as String
            try {
                Result<Any?>(value).throwOnFailure()
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            if (label == 0) {
                Result<Any?>(value).throwOnFailure()
                val scope = payload as CoroutineScope
                // The loading state is published before any suspension, so it is visible while the
                // shop and the requests load.
                val loading = MySupportRequestsUiState.copyWith(uiState.value as MySupportRequestsUiState, true, null, null, null, 14)
                uiState.value = loading
                val authRepository = viewModel.authRepository
                payload = scope
                state = 1
                // Only the first shop the flow emits is taken; collection stops after it.
                value = (suspend { authRepository.shopFlow.first() }).startCoroutineUninterceptedOrReturn(this)
                if (value === suspended) {
                    return suspended
                }
            } else if (label == 1) {
                Result<Any?>(value).throwOnFailure()
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // A null shop becomes an empty id, and the fetch still runs with that id.
            val shop = value as ShopInfo?
            shopId = shop?.shopId ?: ""
            try {
                val dataSource = viewModel.remoteDataSource
                // These are saved before the suspending fetch because the label 2 branch reads
                // them back from these fields.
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
                    // Each request is a map, and the data source decides per shop whether it
                    // counts as archived. Only requests that are not archived are kept.
                    if (!viewModel.remoteDataSource.isArchived(shopId, request as Map<*, *>)) {
                        openRequests.add(request)
                    }
                }
                val sorted = openRequests.sortedWith(SortComparator(0))
                val stateFlow = viewModel.uiState
                val current = stateFlow.value as MySupportRequestsUiState
                val supportNumber = viewModel.contextHolder.context.getString(R.string.whatsapp_support_number_default)
                val loaded = MySupportRequestsUiState.copyWith(current, false, sorted, null, supportNumber, 4)
                stateFlow.value = loaded
            } catch (e: Throwable) {
                failure = e
            }
        }
        if (failure != null) {
            // Cancellation is rethrown rather than logged, so a cancelled load does not reset the
            // state here.
            if (failure is CancellationException) {
                throw failure
            }
            AppLogger.error("SupportRequestsViewModel", "Failed to load support requests for shop=" + shopId, failure)
            outcome = createFailure(failure)
        }
        // The reset runs only when a failure was recorded. On success, outcome stays Unit and the
        // loaded state written above is kept.
        if (Result<Any?>(outcome).exceptionOrNull() != null) {
            val idle = MySupportRequestsUiState.copyWith(uiState.value as MySupportRequestsUiState, false, null, null, null, 14)
            uiState.value = idle
        }
        return done
    }

    /**
     * Kind 24 archives, for the signed-in shop, the ticket in payload with the note in extra.
     * Afterwards it shows a toast, calls the fragment's onArchived callback when one is set, and
     * calls i() on the fragment. A resume with state 2 goes straight to those closing steps.
     */
    private fun archiveTicket(result: Any?): Any? {
        val fragment = receiver as SupportTicketFragment
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 2) {
            var value = result
            if (label == 0) {
                Result<Any?>(value).throwOnFailure()
                val authRepository = fragment.authRepository
                state = 1
                value = (suspend { authRepository.shopFlow.first() }).startCoroutineUninterceptedOrReturn(this)
                if (value === suspended) {
                    return suspended
                }
            } else if (label == 1) {
                Result<Any?>(value).throwOnFailure()
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            val shop = value as ShopInfo?
            val shopId = shop?.shopId ?: ""
            val arguments: BaseBundle? = fragment.arguments
            // Without arguments the created time is 0. With arguments that lack the key, getLong
            // also yields 0.
            val createdAt = if (arguments != null) arguments.getLong("arg_created_at") else 0L
            val dataSource = fragment.supportRequestRemoteDataSource
            val ticketId = payload as String
            val note = extra as String
            state = 2
            if (dataSource.archiveRequest(shopId, ticketId, createdAt, note, this) === suspended) {
                return suspended
            }
        } else {
            Result<Any?>(result).throwOnFailure()
        }
        // requireContext throws when the fragment is no longer attached. A detach during the
        // archive call therefore ends the body here with an exception, after the archive itself
        // has succeeded.
        Toast.makeText(fragment.requireContext(), "Ticket archived.", Toast.LENGTH_SHORT).show()
        fragment.onArchived?.invoke()
        fragment.i()
        return Unit
    }

    /**
     * Kind 25 binds the built-in printer service and suspends until the waiting continuation is
     * resumed, then returns whatever value it was resumed with. The connection is stored in the
     * reference from receiver before bindService is called.
     */
    private fun bindPrinterService(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
            return result
        }
        Result<Any?>(result).throwOnFailure()
        val scope = payload as CoroutineScope
        val connectionRef = receiver as Ref.ObjectRef<Any?>
        val printer = extra as BuiltInPrinter
        payload = scope
        state = 1
        // The continuation wraps this object's intercepted continuation, so resuming it dispatches
        // back into this body with state 1, which returns the result.
        val continuation = CancellableContinuationImpl(this.intercepted(), 1)
        continuation.s()
        val connection = PrinterServiceConnection(continuation, 1)
        connectionRef.element = connection
        val bound: Any? = try {
            val context: Context = printer.context
            val intent = Intent()
                .setClassName("recieptservice.com.recieptservice",
                    "recieptservice.com.recieptservice.service.PrinterService")
            // bindService returns false when the service cannot be bound. An exception here
            // becomes a failure value and is treated as false below.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            createFailure(e)
        }
        // A failed bind resumes the waiter right away instead of waiting for a connection callback.
        if (!((if (bound is Result.Failure) false else bound) as Boolean) && continuation.w()) {
            continuation.resumeWith(null)
        }
        // A COROUTINE_SUSPENDED value means the body waits for the resume. Any other value means a
        // result was already present, and it is returned at once.
        val outcome = continuation.r()
        if (outcome === suspended) {
            return suspended
        }
        return outcome
    }

    // Turns the tagged receipt text into ESC/POS bytes and hands them to the configured printer.
    private fun formatAndPrint(result: Any?): Any? {
        val config = payload as PrinterEndpoint
        val suspended = COROUTINE_SUSPENDED
        val label = state
        // State 1 means the send to the printer has finished, and its result is returned
        // unchanged.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(result).throwOnFailure()
            return result
        }
        Result<Any?>(result).throwOnFailure()
        val content = receiver as String
        val paperWidth = config.paperWidth
        val lineFeed: Byte = 10
        // The content is normalized before it is split into lines, and charsPerLine gives the wrap
        // width for this paper.
        val normalized = ThermalPrintFormatter.normalize(content)
        val lineWidth = ThermalPrintFormatter.charsPerLine(paperWidth)
        val lines = ArrayList<String>()
        for (line in normalized.lines() as Iterable<String>) {
            // LOGO_PATH lines are left out here because the logo is read from the raw content
            // below. Tagged lines are kept whole however long they are. A plain line longer than
            // the width is cut: with 32 columns, a 70-character line becomes pieces of 32, 32 and
            // 6.
            val pieces = (if (line.startsWith("[[LOGO_PATH:", false)) emptyList()
                else if (line.startsWith("[[PAYMENT_QR:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.startsWith("[[STORE_NAME:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.startsWith("[[INVOICE_TITLE:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.startsWith("[[CENTER:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.startsWith("[[FOOTER:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.startsWith("[[ROW:", false) && line.endsWith("]]", false)) listOf(line)
                else if (line.length <= lineWidth) listOf(line)
                else line.chunked(lineWidth)) as Iterable<String>
            lines.addAll(pieces)
        }
        val output = ArrayList<Byte>()
        output.addAll(byteArrayOf().toList())
        output.addAll(byteArrayOf().toList())
        output.addAll(byteArrayOf().toList())
        output.addAll(byteArrayOf().toList())
        // Only the first LOGO_PATH line counts, and it is searched for in the raw content rather
        // than the normalized text. A blank path means no logo.
        val logoLine = (content.lines() as Iterable<String>).firstOrNull {
            it.startsWith("[[LOGO_PATH:", false) && it.endsWith("]]", false)
        }
        var logoPath: String? = null
        if (logoLine != null) {
            val path = logoLine.removePrefix("[[LOGO_PATH:").removeSuffix("]]")
            if (!path.isBlank()) {
                logoPath = path
            }
        }
        if (logoPath != null) {
            // Any exception while loading or encoding the logo is logged and the logo is skipped.
            // The rest of the receipt still prints.
            val logoBytes: ByteArray? = try {
                val bitmap = BitmapFactory.decodeFile(logoPath)
                if (bitmap == null) {
                    null
                } else {
                    val prepared = ThermalPrintFormatter.prepareLogo(bitmap)
                    // The logo is fitted into a square of 250 dots on paper 80 or wider and 150
                    // otherwise. The smaller of the two scales keeps the aspect ratio: a 500x300
                    // logo on wide paper scales by 0.5 to 250x150.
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
                    // A bitmap is recycled only when a step produced a new one, so the original is
                    // never recycled twice.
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
            // A null from decodeFile or from encoding adds nothing for the logo.
            if (logoBytes != null) {
                output.addAll(byteArrayOf().toList())
                output.addAll(logoBytes.toList())
                output.addAll(byteArrayOf().toList())
                output.add(lineFeed)
            }
        }
        // columns has the same value as lineWidth above, because both come from charsPerLine for
        // the same paper width.
        val columns = ThermalPrintFormatter.charsPerLine(paperWidth)
        for (line in lines) {
            val isStoreName = line.startsWith("[[STORE_NAME:", false)
            // The size value starts at 17 and drops to 1 when twice the name's length exceeds the
            // columns. With 32 columns, a 16-character name keeps 17 and a 17-character name gets
            // 1.
            var sizeFlag = 17
            if (isStoreName && line.endsWith("]]", false)) {
                val storeName = line.removePrefix("[[STORE_NAME:").removeSuffix("]]").trim().toString()
                // Names that needsRasterText flags are drawn as a size-24 bitmap. When
                // encodeRaster returns null nothing is printed for the name, but the bitmap is
                // still recycled.
                if (ThermalPrintFormatter.needsRasterText(storeName)) {
                    val bitmap = ThermalPrintFormatter.renderText(storeName, paperWidth, 24, true)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        output.addAll(byteArrayOf().toList())
                        output.addAll(encoded.toList())
                        output.add(lineFeed)
                        output.addAll(byteArrayOf().toList())
                    }
                    bitmap.recycle()
                } else {
                    output.addAll(byteArrayOf().toList())
                    output.addAll(byteArrayOf().toList())
                    if (storeName.length * 2 > columns) {
                        sizeFlag = 1
                    }
                    output.addAll(byteArrayOf(29, 33, sizeFlag.toByte()).toList())
                    val bytes = storeName.toByteArray(Charsets.UTF_8)
                    output.addAll(bytes.toList())
                    output.add(lineFeed)
                    output.addAll(byteArrayOf().toList())
                    output.add(lineFeed)
                    output.addAll(byteArrayOf().toList())
                }
            } else if (line.startsWith("[[INVOICE_TITLE:", false) && line.endsWith("]]", false)) {
                val title = line.removePrefix("[[INVOICE_TITLE:").removeSuffix("]]").trim().toString()
                // The title uses the same choice as the store name: a size-8 raster when
                // needsRasterText says so, otherwise UTF-8 bytes followed by a line feed.
                if (ThermalPrintFormatter.needsRasterText(title)) {
                    val bitmap = ThermalPrintFormatter.renderText(title, paperWidth, 8, false)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        output.addAll(byteArrayOf().toList())
                        output.addAll(encoded.toList())
                        output.addAll(byteArrayOf().toList())
                    }
                    bitmap.recycle()
                } else {
                    output.addAll(byteArrayOf().toList())
                    val bytes = title.toByteArray(Charsets.UTF_8)
                    output.addAll(bytes.toList())
                    output.add(lineFeed)
                    output.addAll(byteArrayOf().toList())
                }
            } else if (line.startsWith("[[CENTER:", false) && line.endsWith("]]", false)) {
                // CENTER lines follow the title's rules exactly, including the size-8 raster.
                val centered = line.removePrefix("[[CENTER:").removeSuffix("]]").trim().toString()
                if (ThermalPrintFormatter.needsRasterText(centered)) {
                    val bitmap = ThermalPrintFormatter.renderText(centered, paperWidth, 8, false)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        output.addAll(byteArrayOf().toList())
                        output.addAll(encoded.toList())
                        output.addAll(byteArrayOf().toList())
                    }
                    bitmap.recycle()
                } else {
                    output.addAll(byteArrayOf().toList())
                    val bytes = centered.toByteArray(Charsets.UTF_8)
                    output.addAll(bytes.toList())
                    output.add(lineFeed)
                    output.addAll(byteArrayOf().toList())
                }
            } else if (line.startsWith("[[PAYMENT_QR:", false) && line.endsWith("]]", false)) {
                val qrText = line.removePrefix("[[PAYMENT_QR:").removeSuffix("]]").trim().toString()
                // A blank QR payload prints nothing for this line.
                if (!qrText.isBlank()) {
                    output.addAll(byteArrayOf().toList())
                    output.addAll(byteArrayOf().toList())
                    val wide = paperWidth >= 80
                    val maxModule = if (wide) 6 else 4
                    val printableDots = (if (wide) 576 else 384) - 16
                    val bytes = qrText.toByteArray(Charsets.UTF_8)
                    val length = bytes.size
                    val capacities = ThermalPrintFormatter.QR_CAPACITIES
                    // Smallest QR version whose capacity fits the data, capped at 40.
                    var version = 0
                    // capacities is read by index 0 to 39. The loop stops at the first index whose
                    // capacity holds the byte length, and -1 marks that none did. The index then
                    // becomes a 1-based version, and data that fits no version is still sent as
                    // version 40.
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
                    // The module size is the printable dots divided by the modules per side of
                    // that QR version (4 × version + 17), kept between 1 and the paper's maximum.
                    // Version 3 on wide paper gives 560 / 29 = 19, capped to 6. Version 40 on
                    // narrow paper gives 368 / 177 = 2.
                    output.addAll(byteArrayOf(29, 40, 107, 3, 0, 49, 67,
                        (printableDots / (version * 4 + 17)).coerceIn(1, maxModule).toByte()).toList())
                    output.addAll(byteArrayOf().toList())
                    val dataBytes = qrText.toByteArray(Charsets.UTF_8)
                    val storeLength = dataBytes.size + 3
                    val storeCommand = buildList<Byte> {
                        addAll(byteArrayOf().toList())
                        addAll(dataBytes.toList())
                    }
                    output.addAll(storeCommand)
                    output.addAll(byteArrayOf().toList())
                    output.add(lineFeed)
                    output.addAll(byteArrayOf().toList())
                }
            } else if (line.startsWith("[[FOOTER:", false) && line.endsWith("]]", false)) {
                val footer = line.removePrefix("[[FOOTER:").removeSuffix("]]").trim().toString()
                output.addAll(byteArrayOf().toList())
                // The footer width is the columns divided by 0.85, never below the columns, minus
                // 2. So 32 columns give 37 − 2 = 35 characters, and 48 give 56 − 2 = 54.
                var maxChars = (columns / 0.85f).toInt()
                if (maxChars < columns) {
                    maxChars = columns
                }
                maxChars -= 2
                for (rawLine in footer.split("\n") as List<String>) {
                    val text = rawLine.trim().toString()
                    // A blank footer line prints as a bare line feed.
                    if (text.length == 0) {
                        output.add(lineFeed)
                    } else {
                        val wrapped: List<String>
                        if (text.length <= maxChars) {
                            wrapped = listOf(text)
                        } else {
                            val rows = ArrayList<String>()
                            var collected: List<String> = rows
                            var current = StringBuilder()
                            val pattern: Pattern = Pattern.compile("")
                            we.m_2.j0(0)
                            val matcher: Matcher = pattern.matcher(text)
                            val words: List<String>
                            if (!matcher.find()) {
                                words = listOf(text.toString())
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
                            // Greedy wrap: a piece joins the current row with one space while it
                            // fits, and a full row is emitted first. A piece longer than the width
                            // is cut into width-sized chunks, each a row of its own, and the next
                            // piece starts a fresh row.
                            for (word in words) {
                                if (word.length == 0) {
                                    continue
                                }
                                if (current.length == 0) {
                                    if (word.length <= maxChars) {
                                        current.append(word)
                                        continue
                                    }
                                    rows.addAll(word.chunked(maxChars))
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
                                rows.addAll(word.chunked(maxChars))
                            }
                            if (current.length > 0) {
                                rows.add(current.toString())
                            }
                            // When no row was produced, the whole line is printed as one row.
                            if (rows.isEmpty()) {
                                collected = listOf(text)
                            }
                            wrapped = collected
                        }
                        for (row in wrapped) {
                            // Every footer row is drawn as a size-16 bitmap, so footers always
                            // print as raster, even when the text is plain.
                            val bitmap = ThermalPrintFormatter.renderText(row, paperWidth, 16, false)
                            val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                            if (encoded != null) {
                                output.addAll(encoded.toList())
                            }
                            bitmap.recycle()
                        }
                    }
                }
                output.addAll(byteArrayOf().toList())
            } else if (line.startsWith("[[ROW:", false) && line.endsWith("]]", false)) {
                // ROW fields are split on ':::', and a line with fewer than 8 fields prints
                // nothing. Fields 5 to 7 are the column spans, which fall back to 3, 6 and 7 when
                // they are not whole numbers.
                val fields = line.removePrefix("[[ROW:").removeSuffix("]]").split(":::") as List<String>
                if (fields.size >= 8) {
                    val firstColumn = fields[0]
                    val secondColumn = fields[1]
                    val thirdColumn = fields[2]
                    val fourthColumn = fields[3]
                    fields[4].toIntOrNull()
                    val firstSpan = fields[5].toIntOrNull() ?: 3
                    val secondSpan = fields[6].toIntOrNull() ?: 6
                    val thirdSpan = fields[7].toIntOrNull() ?: 7
                    val trailing = fields.getOrNull(8) as String?
                    if (trailing != null) {
                        trailing.toBooleanStrictOrNull()
                    }
                    val bitmap = ThermalPrintFormatter.renderRow(firstColumn, secondColumn, thirdColumn, fourthColumn,
                        firstSpan, secondSpan, thirdSpan, paperWidth)
                    val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                    if (encoded != null) {
                        output.addAll(byteArrayOf().toList())
                        output.addAll(encoded.toList())
                    }
                    bitmap.recycle()
                }
            } else if (ThermalPrintFormatter.needsRasterText(line)) {
                // Plain lines that needsRasterText flags print as a size-28 bitmap. Other lines go
                // out as UTF-8 bytes plus a line feed.
                val bitmap = ThermalPrintFormatter.renderText(line, paperWidth, 28, false)
                val encoded = ThermalPrintFormatter.encodeRaster(bitmap, paperWidth)
                if (encoded != null) {
                    output.addAll(byteArrayOf().toList())
                    output.addAll(encoded.toList())
                }
                bitmap.recycle()
            } else {
                val bytes = line.toByteArray(Charsets.UTF_8)
                output.addAll(bytes.toList())
                output.add(lineFeed)
            }
        }
        output.addAll(byteArrayOf().toList())
        val data = output.toByteArray()
        val printer = extra as PrinterManager
        state = 1
        // The bytes go through a new ShopTaskCoroutine of kind 28 on Dispatchers.IO, whose
        // sendToPrinter reads the endpoint, printer and bytes. Its PrintResult becomes this body's
        // result.
        val sent = (suspend { withContext(Dispatchers.IO, ShopTaskCoroutine(config, printer, data, null, 28)) }).startCoroutineUninterceptedOrReturn(this)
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
        val suspended = COROUTINE_SUSPENDED
        val label = state
        val loaded: Any?
        if (label != 0) {
            // Label 1 comes after loading the settings, 2 after the bitmap send, and 3 after the
            // text print. Labels 2 and 3 both return the PrintResult.
            if (label != 1) {
                if (label != 2) {
                    if (label != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                    return result as PrintResult
                }
                Result<Any?>(result).throwOnFailure()
                return result as PrintResult
            }
            Result<Any?>(result).throwOnFailure()
            loaded = result
        } else {
            Result<Any?>(result).throwOnFailure()
            val settingsRepository = printer.settingsRepository
            state = 1
            loaded = settingsRepository.getSettings(this)
            if (loaded === suspended) {
                return suspended
            }
        }
        val settings = loaded as SettingsEntity
        val preferences = printer.sessionPreferences
        // Graphic printing is used only when session preferences exist and enable it for the saved
        // printer model. Otherwise the text path below runs.
        val graphicPrint = if (preferences != null) preferences.isGraphicPrintEnabled(settings.printerModel) else false
        val endpoint = settings.toPrinterEndpoint()
        if (graphicPrint) {
            val title = shopName.trim().toString()
            val url = qrUrl.trim().toString()
            val headerBounds = LabelBounds(22.0f, 16.0f, 212.0f, 96.0f)
            val badgeBounds = LabelBounds(22.0f, 164.0f, 212.0f, 206.0f)
            val captionBounds = LabelBounds(222.0f, 176.0f, 376.0f, 206.0f)
            // The card is 384 by 224. -1 fills it white, and -16777216 is opaque black for the
            // rule and the text.
            val bitmap = Bitmap.createBitmap(384, 224, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(-1)
            ThermalPrintFormatter.drawHeader(canvas, title, headerBounds, "Our Menu")
            val linePaint = Paint(1)
            linePaint.color = -16777216
            linePaint.style = Paint.Style.STROKE
            linePaint.strokeWidth = 1.8f
            canvas.drawLine(22.0f, 102.0f, 212.0f, 102.0f, linePaint)
            // 190 is the text column from x 22 to 212, the same span as the header bounds and the
            // rule.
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
            // If no size from 15.5 down to 10 fits, the layout is rebuilt at size 10 with a last
            // argument of 2, and it may then be taller than the slot.
            if (layout == null) {
                textPaint.textSize = 10.0f
                layout = ThermalPrintFormatter.buildLayout("Scan to view our menu & order", textPaint, textWidth, 2)
            }
            // The layout is centered in the 42-pixel slot that starts at y 110. A 36-pixel layout
            // gets an offset of 3 and is drawn at y 113, while a taller one starts at y 110.
            val centered = (42.0f - layout.height) / 2.0f
            val offset = if (centered < 0.0f) 0.0f else centered
            canvas.save()
            canvas.translate(22.0f, 110.0f + offset)
            layout.draw(canvas)
            canvas.restore()
            ThermalPrintFormatter.drawBadge(canvas, "SCAN FOR MENU", badgeBounds, 16.0f, 10.0f, 136.0f)
            // An empty URL leaves the QR area blank, and the rest of the card still prints.
            if (url.length > 0) {
                ThermalPrintFormatter.drawQrCode(canvas, url, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M)
            }
            ThermalPrintFormatter.drawCaption(canvas, captionBounds, "SCAN TO ORDER")
            // The bitmap is recycled even if rasterizing throws.
            val raster = try {
                ThermalPrintFormatter.toRaster(bitmap)
            } finally {
                bitmap.recycle()
            }
            val command = ThermalPrintFormatter.wrapRasterCommand(raster)
            state = 2
            val sent = (suspend { withContext(Dispatchers.IO, ShopTaskCoroutine(endpoint, printer, command, null, 28)) }).startCoroutineUninterceptedOrReturn(this)
            if (sent === suspended) {
                return suspended
            }
            return sent as PrintResult
        }
        // In the text path, the shop name and URL are wrapped in the same STORE_NAME and
        // PAYMENT_QR tags that formatAndPrint reads, with a plain prompt line between them.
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

    /**
     * Kind 28 sends the bytes by the endpoint's connection type. Each type has its own resume
     * label: 1 Bluetooth, 2 USB, 3 built-in, 4 network. Every label returns the PrintResult it
     * resumes with. An unknown type returns a failed result with a disconnected state and sends
     * nothing.
     */
    private fun sendToPrinter(result: Any?): Any? {
        val data = extra as ByteArray
        val printer = payload as PrinterManager
        val endpoint = receiver as PrinterEndpoint
        val suspended = COROUTINE_SUSPENDED
        val label = state
        var value = result
        if (label == 0) {
            Result<Any?>(value).throwOnFailure()
            when (endpoint.connectionType) {
                "NETWORK" -> {
                    val host = endpoint.host
                    val port = endpoint.port
                    state = 4
                    // The network send runs as a ScopedTask on Dispatchers.IO with the host, the
                    // printer, the port and the bytes.
                    value = (suspend { withContext(Dispatchers.IO, ScopedTask(host, printer, port, data, null)) }).startCoroutineUninterceptedOrReturn(this)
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
                Result<Any?>(value).throwOnFailure()
                return value as PrintResult
            }
            if (label == 2) {
                Result<Any?>(value).throwOnFailure()
                return value as PrintResult
            }
            if (label == 3) {
                Result<Any?>(value).throwOnFailure()
                return value as PrintResult
            }
            if (label != 4) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            Result<Any?>(value).throwOnFailure()
        }
        return value as PrintResult
    }

    // The create() branches of kinds 12 and 22, whose constructors stand above.
    fun create(value: Any?, continuation: Continuation<Any?>): Any? = when (kind) {
            // The value passed to create becomes payload, which kind 12 reads at label 0 as its
            // CoroutineScope.
            12 -> ShopTaskCoroutine(receiver as CompletableDeferred<Any?>, extra as Function2<Any?, Any?, Any?>, continuation)
                .also { it.payload = value }
            // The size held in state is passed on, so the new body still knows the edge length.
            // Any other kind gets null.
            22 -> ShopTaskCoroutine(receiver as ImageProcessor, payload as Uri, state, extra as File, continuation)
            else -> null
    }

    /**
     * Runs the body for kind. Kind 13 and kinds 15 to 28 go to the methods above, and any kind not
     * listed starts realtime sync. Each resume comes back with the same kind and reads its own
     * label.
     */
    fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            1 -> {
                // Places a kiosk counter order and always clears the busy flag afterwards.
                val viewModel = payload as PosCartViewModel
                val suspended = COROUTINE_SUSPENDED
                val label = state
                // Label 1 comes after placing the order, 2 after the completed-sale event, 3 after
                // the success message, and 4 after the failure message.
                if (label == 0) {
                    Result<Any?>(result).throwOnFailure()
                } else if (label != 1 && label != 2 && label != 3 && label != 4) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    var orderOutcome: Any? = null
                    // confirmed and finished let a resume skip steps already done. Label 2 goes on
                    // to the success message, and labels 3 and 4 go straight to clearing the busy
                    // flag.
                    var confirmed = label == 2
                    var finished = label == 3 || label == 4
                    if (label == 0) {
                        // For table 5 the notes read 'Table: 5 | Kiosk Counter Order'. When no
                        // table name is set, or it is blank, they are just 'Kiosk Counter Order'.
                        val table = viewModel.tableName.value as String?
                        val notes = if (table != null && !table.isBlank()) {
                            "Table: " + table + " | Kiosk Counter Order"
                        } else {
                            "Kiosk Counter Order"
                        }
                        val subtotal = viewModel.calculateSubtotal(extra as List<*>)
                        val tax = viewModel.calculateTax()
                        val discount = viewModel.calculateDiscount()
                        // A receipt number and ticket id restored earlier are reused for this
                        // order. Both are cleared once it is placed.
                        val receiptNumber = viewModel.savedStateHandle.get<Any?>("restored_receipt_number") as String?
                        val ticketId = viewModel.savedStateHandle.get<Any?>("restored_ticket_id") as String?
                        val repository = viewModel.salesRepository
                        val cart = extra as List<*>
                        state = 1
                        // The order is stored as PENDING and UNPAID. The result is a Result value,
                        // and its failure is handled below rather than thrown.
                        orderOutcome = SalesRepository.placeOrder(repository, cart, "PENDING", subtotal, tax, discount,
                            receiptNumber, null, "UNPAID", notes, null, null, null, ticketId, null, null, this, 112672)
                        if (orderOutcome === suspended) {
                            return suspended
                        }
                    } else {
                        Result<Any?>(result).throwOnFailure()
                        if (label == 1) {
                            orderOutcome = (result as Result<*>).value
                        }
                    }
                    if (!confirmed && !finished) {
                        val error = Result<Any?>(orderOutcome).exceptionOrNull()
                        if (error != null) {
                            // On failure the cart is left as it is and only an error message is
                            // emitted.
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
                            handle["restored_ticket_id"] = null
                            handle["restored_receipt_number"] = null
                            handle["printed_kot_items"] = null
                            // The total and order type are read before the cart and charges are
                            // cleared and recalculated, and the event carries these values.
                            val total = ((uiState.a as StateFlow<*>).value as PosUiState).grandTotal
                            val orderType = ((uiState.a as StateFlow<*>).value as PosUiState).settings.orderType
                            // The live cart, its saved copy and the change hook are all updated
                            // inside one cartLock section.
                            synchronized(viewModel.cartLock) {
                                val empty = emptyList<Any?>()
                                viewModel.cartItems.value = empty
                                viewModel.savedStateHandle["cart_items"] = empty
                                viewModel.onCartChanged(empty)
                            }
                            viewModel.recalculateCharges()
                            handle["adhoc_delivery_charge"] = null
                            handle["adhoc_packing_charge"] = null
                            viewModel.tableName.value = null
                            handle["selected_customer_id"] = null
                            val event = CompletedSaleEvent(receiptId, total,
                                ((uiState.a as StateFlow<*>).value as PosUiState).settings.currencyCode,
                                "PENDING", orderType, false, false)
                            // The view model is saved in receiver so the label 2 resume can post
                            // the success message. It is cleared again just before that emit.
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
                    viewModel.isPlacingOrder.value = false
                    throw t
                }
                viewModel.isPlacingOrder.value = false
                return Unit
            }
            // Kind 2 loads the bitmap for url on Dispatchers.Default through ImageLoadTask and
            // puts it into the image view from receiver.
            2 -> {
                val url = payload as String
                val imageView = receiver as ImageView
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                    loaded = result
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val task = ImageLoadTask(3, null, url)
                    state = 1
                    loaded = (suspend { withContext(Dispatchers.Default, task) }).startCoroutineUninterceptedOrReturn(this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val bitmap = loaded as Bitmap?
                // The view may have been recycled for another image while loading.
                if (imageView.tag == url) {
                    imageView.setImageBitmap(bitmap)
                    // A failed load hides both the image view and the text view from extra.
                    if (bitmap == null) {
                        imageView.visibility = View.GONE
                        (extra as TextView).visibility = View.GONE
                    }
                }
                return Unit
            }
            // Kind 4 launches two SessionTask jobs (kinds 0 and 1) for the shop in the scope, then
            // collects the shop's entitlement into LicenseCollector. The launched jobs run
            // alongside the collection, which suspends for as long as the entitlement flow keeps
            // emitting.
            4 -> {
                val shop = extra as ShopInfo
                val activity = receiver as MainActivity
                val suspended = COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val scope = payload as CoroutineScope
                    scope.launch(block = SessionTask(activity, shop, null, 0))
                    scope.launch(block = SessionTask(activity, shop, null, 1))
                    val licenseRepository = activity.licenseRepository
                    val entitlements = licenseRepository.observeEntitlement(shop.shopId)
                    val collector = LicenseCollector(activity, 0)
                    state = 1
                    if (entitlements.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            6 -> {
                // Prints a QR label for the product and reports the outcome in the edit state.
                val viewModel = receiver as ProductViewModel
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val printed: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                    printed = result
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val gateway = viewModel.printer
                    val product = payload as ProductEntity
                    val name = product.name
                    val sku = product.sku
                    val price = product.price
                    val showPrice = extra as Boolean?
                    state = 1
                    val printer = gateway as PrinterManager
                    printed = (suspend { withContext(Dispatchers.IO, QrLabelTask(printer, showPrice, name, sku, price, null)) }).startCoroutineUninterceptedOrReturn(this)
                    if (printed === suspended) {
                        return suspended
                    }
                }
                val printResult = printed as PrintResult
                val uiState = viewModel.uiState
                val current = uiState.value as ProductEditUiState
                var message = printResult.message
                // When the printer gives no message, a fixed marker for sent or failed is stored
                // instead, chosen by success.
                if (message == null) {
                    message = if (printResult.success) "__qr_label_sent__" else "__qr_label_failed__"
                }
                val updated = ProductEditUiState.copyWith(current, null, null, message, false, 11)
                uiState.value = updated
                return Unit
            }
            // Kind 7 collects the shop's entitlement into a LicenseBannerTask with the view from
            // extra, and a null shop does nothing. A demo shop gets a one-value flow, so its
            // collection ends after one entitlement. Other shops observe the license repository.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val shop = payload as ShopInfo?
                    if (shop != null) {
                        val shopId = shop.shopId
                        val entitlements: Flow<*>
                        if (shop.isDemo()) {
                            val entitlement: LicenseEntitlement = rc.c_2.X(shopId)
                            entitlements = flowOf(entitlement)
                        } else {
                            val licenseRepository = (receiver as ProductListFragment).licenseRepository
                            entitlements = licenseRepository.observeEntitlement(shopId)
                        }
                        val collector = LicenseBannerTask(shop, extra as View, null, 1)
                        state = 1
                        if ((suspend { entitlements.collect(collector) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
            8 -> {
                // Deletes the product, then reports success or the failure message.
                val done = Unit
                val product = extra as ProductEntity
                val viewModel = receiver as ProductListViewModel
                val messages = viewModel.messages
                val suspended = COROUTINE_SUSPENDED
                val label = state
                // Label 1 comes after the delete, 2 after the deleted message, and 3 after the
                // error message. payload carries the outcome across label 2, where the failure
                // check below runs again.
                val outcome: Any?
                if (label == 2) {
                    outcome = payload
                    Result<Any?>(result).throwOnFailure()
                } else {
                    if (label == 0) {
                        Result<Any?>(result).throwOnFailure()
                        // A delete that throws becomes a failure value, so the error message path
                        // below handles it.
                        outcome = try {
                            val repository = viewModel.productRepository
                            val productId = product.id
                            state = 1
                            if (repository.deleteProduct(productId, this) === suspended) {
                                return suspended
                            }
                            done
                        } catch (e: Throwable) {
                            createFailure(e)
                        }
                    } else if (label == 1) {
                        outcome = try {
                            Result<Any?>(result).throwOnFailure()
                            done
                        } catch (e: Throwable) {
                            createFailure(e)
                        }
                    } else if (label == 3) {
                        Result<Any?>(result).throwOnFailure()
                        return done
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On success the product id is added to deletedIds before the deleted message
                    // is sent.
                    if (outcome !is Result.Failure) {
                        val deletedIds = viewModel.deletedIds
                        val updated = (deletedIds.value as Set<*>).plus(product.id)
                        deletedIds.value = updated
                        payload = outcome
                        state = 2
                        if (messages.emit("__product_deleted__", this) === suspended) {
                            return suspended
                        }
                    }
                }
                // Success ends here because the outcome holds no error. The error text is emitted
                // as it is, or as an empty string when the error has none.
                val error = Result<Any?>(outcome).exceptionOrNull() ?: return done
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
                val done = Unit
                val viewModel = extra as ProductListViewModel
                val navigation = viewModel.navigationEvents
                val suspended = COROUTINE_SUSPENDED
                var code = ""
                var localMatch: Any? = null
                var catalogMatch: Any? = null
                lateinit var master: MasterProductEntity
                var step = 0
                // Label 1 comes after the local lookup, 3 after the catalog lookup, and 4 after
                // the catalog message. Labels 2, 5 and 6 follow the final navigation event and
                // just end. step tells which part below to continue with.
                when (state) {
                    0 -> {
                        Result<Any?>(result).throwOnFailure()
                        // The code is trimmed first, and a blank code such as '   ' stops before
                        // any lookup.
                        code = (receiver as String).trim().toString()
                        if (code.isBlank()) {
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
                        Result<Any?>(result).throwOnFailure()
                        localMatch = result
                        step = 1
                    }
                    2, 5, 6 -> {
                        Result<Any?>(result).throwOnFailure()
                        return done
                    }
                    3 -> {
                        code = payload as String
                        Result<Any?>(result).throwOnFailure()
                        catalogMatch = result
                        step = 3
                    }
                    4 -> {
                        master = payload as MasterProductEntity
                        Result<Any?>(result).throwOnFailure()
                        step = 4
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A local product with this barcode wins: its screen opens and the catalog is
                // never asked.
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
                        // With no catalog match either, navigation goes to creating a new product
                        // with the code.
                        val event = CreateProductEvent(code)
                        payload = null
                        state = 6
                        if (navigation.emit(event, this) === suspended) {
                            return suspended
                        }
                        return done
                    }
                    // A catalog match is announced with a message first. It then prefills a new
                    // product with its barcode, name, price as text, category and brand.
                    master = candidate
                    val messages = viewModel.messages
                    // The master product is kept in payload across the message because the label 4
                    // branch reads it back.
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
            // Kind 10 records the scanned code in the stock audit view model and then clears the
            // input field from extra. The field is emptied only after recordScan completes.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val auditViewModel = (receiver as StockAuditFragment).viewModel
                    val code = payload as String
                    state = 1
                    if (auditViewModel.recordScan(code, this) === suspended) {
                        return suspended
                    }
                }
                (extra as EditText).setText("")
                return Unit
            }
            // Kind 11 runs the task from extra and writes its value into the reference from
            // payload. The reference is moved to receiver before suspending because the label 1
            // branch reads it from there.
            11 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val value: Any?
                val ref: Ref.ObjectRef<Any?>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ref = receiver as Ref.ObjectRef<Any?>
                    Result<Any?>(result).throwOnFailure()
                    value = result
                } else {
                    Result<Any?>(result).throwOnFailure()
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
                return Unit
            }
            12 -> {
                // Runs the block and completes the deferred with its value or failure.
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val outcome: Any?
                val deferred: CompletableDeferred<Any?>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    deferred = payload as CompletableDeferred<Any?>
                    // Every throwable, cancellation included, becomes a failure that completes the
                    // deferred exceptionally, so the body itself returns Unit.
                    outcome = try {
                        Result<Any?>(result).throwOnFailure()
                        result
                    } catch (e: Throwable) {
                        createFailure(e)
                    }
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val scope = payload as CoroutineScope
                    deferred = receiver as CompletableDeferred<Any?>
                    val block = extra as SuspendLambda
                    outcome = try {
                        // The deferred replaces the scope in payload before the block runs,
                        // because the label 1 branch reads it from there.
                        payload = deferred
                        state = 1
                        val value = (block as Function2<Any?, Any?, Any?>).invoke(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } catch (e: Throwable) {
                        createFailure(e)
                    }
                }
                val error = Result<Any?>(outcome).exceptionOrNull()
                val target = deferred as CompletableDeferred<Any?>
                if (error == null) {
                    target.complete(outcome)
                } else {
                    target.completeExceptionally(error)
                }
                return Unit
            }
            13 -> return awaitNetworkRequest(result)
            // Kind 14 tracks the constraint states for the work spec and forwards each one, with
            // the spec, to the listener from extra until the tracked flow ends.
            14 -> {
                val spec = payload as WorkSpec
                val suspended = COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Result<Any?>(result).throwOnFailure()
                } else {
                    Result<Any?>(result).throwOnFailure()
                    val constraintStates = (receiver as WorkConstraintsTracker).track(spec)
                    val collector = FlowCollector<ConstraintsState> { (extra as OnConstraintsStateChangedListener).onConstraintsStateChanged(spec, it) }
                    state = 1
                    if (constraintStates.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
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
                val suspended = COROUTINE_SUSPENDED
                val label = state
                val scope: CoroutineScope
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        Result<Any?>(result).throwOnFailure()
                        return Unit
                    }
                    scope = payload as CoroutineScope
                    Result<Any?>(result).throwOnFailure()
                    loaded = result
                } else {
                    Result<Any?>(result).throwOnFailure()
                    scope = payload as CoroutineScope
                    // With no initialized Firebase app, or with multi-device turned off, nothing
                    // is registered and no entitlement is fetched.
                    if (FirebaseApp.getApps((receiver as RealtimeSyncManager).context).isEmpty()) {
                        return Unit
                    }
                    if (!(receiver as RealtimeSyncManager).syncPreferences.isMultiDeviceEnabled()) {
                        return Unit
                    }
                    val manager = receiver as RealtimeSyncManager
                    val shopId = extra as String
                    val firestore = FirebaseFirestore.getInstance()
                    // The merchant document listener is registered before the entitlement check,
                    // so it is set up even for shops that later fail the license check.
                    manager.merchantRegistration = firestore.collection("merchants").document(shopId)
                        .addSnapshotListener(MerchantSnapshotListener(manager, shopId, 4))
                    val adminCommands = (receiver as RealtimeSyncManager).adminCommands
                    synchronized(adminCommands) {
                        // The admin channel is set up only for a non-blank shop id with Firebase
                        // present. It is not set up again while it already listens for this same
                        // shop.
                        if (!shopId.isBlank() && !FirebaseApp.getApps(adminCommands.context).isEmpty()) {
                            if (!(adminCommands.activeShopId == shopId && adminCommands.commandRegistration != null)) {
                                // The inner lock uses the same monitor as the outer one. JVM
                                // monitors are reentrant, so this does not block.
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
                                // The channel document is written with a protocol version, the
                                // current time and a fixed version code. A failed write goes to
                                // ChannelFailureListener and does not stop the command listener
                                // below from being registered.
                                channelRef.set(mapOf(
                                    Pair("protocolVersion", 1),
                                    Pair("lastSeenAt", System.currentTimeMillis()),
                                    Pair("appVersionCode", 139)
                                )).addOnFailureListener(ChannelFailureListener(adminCommands, shopId))
                                // Only commands whose status is PENDING are listened for.
                                adminCommands.commandRegistration = shopRef.collection("adminCommands")
                                    .whereEqualTo("status", "PENDING")
                                    .addSnapshotListener(CommandSnapshotListener(3, adminCommands, shopId))
                                AppLogger.info("AdminCommands", "Listening for remote changes for shop " + shopId)
                            }
                        }
                    }
                    val licenseRepository = (receiver as RealtimeSyncManager).licenseRepository
                    // The scope is stored in payload so the label 1 resume can check whether it is
                    // still active.
                    payload = scope
                    state = 1
                    loaded = licenseRepository.fetchEntitlement(extra as String, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val entitlement = loaded as LicenseEntitlement
                // Listeners are attached only for an active trial or pro entitlement, and only
                // while the scope is still active. An inactive trial or pro license falls through
                // to the disabled log line.
                if (entitlement.isTrial || entitlement.isPro()) {
                    if (entitlement.isActive()) {
                        if (!scope.isActive) {
                            AppLogger.info("RealtimeSync", "Attach cancelled for " + (extra as String)
                                + " before listeners were registered")
                            return Unit
                        }
                        val manager = receiver as RealtimeSyncManager
                        val shopId = extra as String
                        payload = null
                        state = 2
                        // attachListeners receives this object as its continuation. A resume with
                        // state 2 only rethrows a failure and returns.
                        if (RealtimeSyncManager.attachListeners(manager, shopId, this) === suspended) {
                            return suspended
                        }
                        return Unit
                    }
                }
                AppLogger.info("RealtimeSync", "Multi-device realtime sync disabled for non-PRO/non-trial shop: " + (extra as String))
                return Unit
            }
        }
    }
}
