/*
 * OUT OF THE BUILD (README names it): the PosTaskCoroutine cases that no file builds, moved verbatim
 * out of app/printing/pipeline/PosTaskCoroutine.kt: cases 0 and 1 (coil's image decode/execute
 * pipeline, R8-merged library internals with PipelineHost/PipelineChain, which stand nowhere),
 * 3 (sale receipt observer: ReceiptResult, PrintJobStateUpdate), 4 (Bluetooth socket write:
 * SocketWriteTask) and the last case (remote changes under a mutex), with their two constructors.
 * Only case 2 (mark notifications read, NotificationClickListener) is built.
 */
package app.printing.pipeline

import android.bluetooth.BluetoothSocket
import android.graphics.drawable.BitmapDrawable
import app.license.CombinedFlow
import app.model.AlertCategory
import app.model.AppNotification
import app.model.SaleDetail
import app.model.ShopInfo
import app.pos.ui.LoadReceiptLambda
import app.pos.ui.PrintJobStateUpdate
import app.pos.ui.PrinterViewModel
import app.pos.ui.ReceiptResult
import app.printer.BluetoothWriteException
import app.printer.JobWaiter
import app.printer.PrinterManager
import app.repository.NotificationRepository
import app.settings.RemoteChangeApplier
import app.work.SocketWriteTask
import app.imageloader.ComponentRegistry
import coil.EventListener
import app.imageloader.RealImageLoader
import coil.fetch.SourceResult
import coil.memory.MemoryCache
import coil.memory.RealMemoryCache
import coil.request.ImageRequest
import coil.request.Options
import coil.request.SuccessResult
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.google.firebase.firestore.DocumentSnapshot
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

// Secondary constructors of PosTaskCoroutine for cases 0 and 1:
    /**
     * Builds the case 1 task. Request and event listener go to arg0 and arg1, and the rest go to
     * the state fields that create reads back when copying.
     */
    constructor(
        host: PipelineHost?,
        request: ImageRequest?,
        mappedData: Any?,
        options: Options?,
        eventListener: EventListener?,
        memoryCacheKey: MemoryCache.Key?,
        chain: PipelineChain?,
        completion: Continuation<Any?>?
    ) : this(1, completion, request, eventListener) {
        stateC = host
        value = mappedData
        stateR = options
        stateS = memoryCacheKey
        stateT = chain
    }

    /**
     * Builds the case 0 task. Source, components and options arrive as refs and are dereferenced
     * only when the task first runs, so whatever the refs hold at that moment is used.
     */
    constructor(
        host: PipelineHost?,
        sourceRef: Ref.ObjectRef<*>?,
        componentsRef: Ref.ObjectRef<*>?,
        request: ImageRequest?,
        mappedData: Any?,
        optionsRef: Ref.ObjectRef<*>?,
        eventListener: EventListener?,
        completion: Continuation<Any?>?
    ) : this(0, completion, request, eventListener) {
        stateC = host
        stateR = sourceRef
        stateS = componentsRef
        value = mappedData
        stateT = optionsRef
    }


// Branches of create(), inside `when (caseId)`:
            0 -> return PosTaskCoroutine(
                stateC as PipelineHost?, stateR as Ref.ObjectRef<*>?, stateS as Ref.ObjectRef<*>?,
                arg0 as ImageRequest?, this.value, stateT as Ref.ObjectRef<*>?, arg1 as EventListener?, next
            )
            1 -> return PosTaskCoroutine(
                stateC as PipelineHost?, arg0 as ImageRequest?, this.value, stateR as Options?,
                arg1 as EventListener?, stateS as MemoryCache.Key?, stateT as PipelineChain?, next
            )
            3 -> {
                val coroutine = PosTaskCoroutine(3, next, arg0, arg1)
                coroutine.value = value
                return coroutine
            }
            4 -> {
                val coroutine = PosTaskCoroutine(stateT, arg0, arg1, next, 4)
                coroutine.value = value
                return coroutine
            }
            else -> return PosTaskCoroutine(stateT, arg0, arg1, next, 5)

// Branches of invokeSuspend(), inside `when (caseId)`:
            0 -> {
                val state = label
                val decoded: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    decoded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val host = stateC as PipelineHost
                    val source = (stateR as Ref.ObjectRef<*>).element as SourceResult
                    val components = (stateS as Ref.ObjectRef<*>).element as ComponentRegistry
                    val request = arg0 as ImageRequest
                    val mappedData = value
                    val options = (stateT as Ref.ObjectRef<*>).element as Options
                    val eventListener = arg1 as EventListener
                    label = 1
                    // Returns decode's answer as it is, including the suspension marker. On resume
                    // at label 1, the decoded value is the result passed in.
                    decoded = PipelineHost.decode(host, source, components, request, mappedData, options, eventListener, this)
                }
                return decoded
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val executed: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    executed = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val host = stateC as PipelineHost
                    val request = arg0 as ImageRequest
                    val mappedData = value
                    val options = stateR as Options
                    val eventListener = arg1 as EventListener
                    label = 1
                    // If execute suspends, the marker goes up to the caller. Resuming at label 1
                    // takes the execution result from the resume value and continues with the
                    // caching below.
                    executed = PipelineHost.execute(host, request, mappedData, options, eventListener, this)
                    if (executed === suspended) {
                        return suspended
                    }
                }
                // A non-suspending execute also falls through here with its result.
                val executeResult = executed as ExecutionResult

                // registra los callbacks de memoria mientras el cargador siga vivo; si no, se apagan
                val systemCallbacks = (stateC as PipelineHost).systemCallbacks
                // Under the callbacks' lock, component callbacks are registered on the loader's
                // context only once, while application is still null. If imageLoader.get() returns
                // null, the callbacks are shut down instead.
                synchronized(systemCallbacks) {
                    val imageLoader = systemCallbacks.imageLoader.get() as RealImageLoader?
                    val registered: Unit?
                    if (imageLoader != null) {
                        if (systemCallbacks.application == null) {
                            val application = imageLoader.context
                            systemCallbacks.application = application
                            application.registerComponentCallbacks(systemCallbacks)
                        }
                        registered = Unit
                    } else {
                        registered = null
                    }
                    if (registered == null) {
                        systemCallbacks.shutdown()
                    }
                }

                // escribe el bitmap en la caché de memoria si la petición lo permite
                val memoryCacheService = (stateC as PipelineHost).memoryCacheService
                val memoryCacheKey = stateS as MemoryCache.Key?
                var isCached = false
                // Caching needs the write policy enabled, a memory cache, a key, and a
                // BitmapDrawable with a non-null bitmap; if any is missing, isCached stays false.
                // Example: a request with writes disabled goes straight to the result, which then
                // carries no memory cache key.
                if ((arg0 as ImageRequest).memoryCachePolicy.writeEnabled) {
                    val memoryCache = (memoryCacheService.imageLoader as RealImageLoader).memoryCacheLazy.value as RealMemoryCache?
                    if (memoryCache != null && memoryCacheKey != null) {
                        val drawable = executeResult.drawable as? BitmapDrawable
                        if (drawable != null) {
                            val bitmap = drawable.bitmap
                            if (bitmap != null) {
                                // The entry's extras record whether the image was sampled and,
                                // when present, the disk cache key.
                                val extras = LinkedHashMap<String, Any>()
                                extras["coil#is_sampled"] = executeResult.isSampled
                                val diskCacheKey = executeResult.diskCacheKey
                                if (diskCacheKey != null) {
                                    extras["coil#disk_cache_key"] = diskCacheKey
                                }
                                // The key is rebuilt around a toMap copy of its extras, so the
                                // stored key does not share the caller's map.
                                memoryCache.strongMemoryCache.set(
                                    MemoryCache.Key(memoryCacheKey.key, memoryCacheKey.extras.toMap()),
                                    bitmap,
                                    extras.toMap()
                                )
                                isCached = true
                            }
                        }
                    }
                }

                val chain = stateT as PipelineChain?
                val isPlaceholderCached = chain != null && chain.isPlaceholderCached
                return SuccessResult(
                    executeResult.drawable,
                    arg0 as ImageRequest,
                    executeResult.dataSource,
                    if (isCached) stateS as MemoryCache.Key? else null,
                    executeResult.diskCacheKey,
                    executeResult.isSampled,
                    isPlaceholderCached
                )
            }
            3 -> {
                // Loads the sale detail found in value and fills in a missing customer name and
                // phone. It then combines settings and business data into receipt states until
                // collection ends. Labels: 1 after lookup by id, 2 after lookup within the
                // business, 3 after loading the business flow, 4 after collection.
                val viewModel = arg0 as PrinterViewModel
                val database = viewModel.database
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val settings: Flow<*>
                val businessFlow: Any?
                var customer: CustomerEntity? = null
                val detail: SaleDetail
                val customerName: String?
                val customerPhone: String?
                if (state == 3) {
                    settings = stateT as Flow<*>
                    detail = stateS as SaleDetail
                    customerPhone = stateR as String?
                    customerName = stateC as String?
                    customer = value as CustomerEntity?
                    businessFlow = result.getOrThrow()
                } else {
                    val businessId: String
                    val loaded: SaleDetail
                    var byId: Any? = null
                    var lookedUpById = false
                    when (state) {
                        0 -> {
                            result.getOrThrow()
                            val current = value as SaleDetail?
                            if (current == null) {
                                // A missing sale resets the UI to an empty ReceiptResult and ends
                                // the task without any lookup.
                                viewModel.uiState.value = ReceiptResult()
                                return Unit
                            }
                            loaded = current
                            val sale = current.sale
                            businessId = sale.businessId
                            val customerId = sale.customerId
                            // A null or blank customer id skips both lookups and leaves customer
                            // null.
                            if (customerId == null || customerId.isBlank()) {
                                customer = null
                            } else {
                                val dao = database.customerDao()
                                value = current
                                stateC = businessId
                                label = 1
                                byId = (suspend { dao.findById(customerId) })
                                    .startCoroutineUninterceptedOrReturn(this)
                                if (byId === suspended) {
                                    return suspended
                                }
                                lookedUpById = true
                            }
                        }
                        1 -> {
                            businessId = stateC as String
                            loaded = value as SaleDetail
                            byId = result.getOrThrow()
                            lookedUpById = true
                        }
                        2 -> {
                            businessId = stateC as String
                            loaded = value as SaleDetail
                            customer = result.getOrThrow() as CustomerEntity?
                        }
                        4 -> {
                            result.getOrThrow()
                            return Unit
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // si no aparece por id, se busca dentro del negocio de la venta
                    if (lookedUpById) {
                        customer = byId as CustomerEntity?
                        if (customer == null) {
                            val dao = database.customerDao()
                            val customerId = loaded.sale.customerId
                            value = loaded
                            stateC = businessId
                            label = 2
                            val byBusiness = (suspend { dao.findForBusiness(businessId, customerId) })
                                .startCoroutineUninterceptedOrReturn(this)
                            if (byBusiness === suspended) {
                                return suspended
                            }
                            customer = byBusiness as CustomerEntity?
                        }
                    }
                    // los datos de la venta tienen prioridad sobre los del cliente
                    var name = loaded.customerName
                    if (name != null && name.isBlank()) {
                        name = null
                    }
                    if (name == null) {
                        name = customer?.name
                    }
                    customerName = name
                    var phone = loaded.customerPhone
                    if (phone != null && phone.isBlank()) {
                        phone = null
                    }
                    if (phone == null) {
                        phone = customer?.phone
                    }
                    customerPhone = phone
                    // A new detail carries the resolved name and phone, and the receipt is built
                    // from it rather than from the loaded one.
                    detail = SaleDetail(loaded.sale, loaded.items, loaded.payments, customerName, customerPhone)
                    settings = viewModel.settingsSource.observe()
                    value = customer
                    stateC = customerName
                    stateR = customerPhone
                    stateS = detail
                    stateT = settings
                    // Every input the receipt needs is saved before loading the business flow, so
                    // resuming at label 3 rebuilds the same values.
                    label = 3
                    businessFlow = (suspend { viewModel.loadBusinessFlow(businessId) })
                        .startCoroutineUninterceptedOrReturn(this)
                    if (businessFlow === suspended) {
                        return suspended
                    }
                }
                val transform = LoadReceiptLambda(viewModel, detail, customerName, customerPhone, customer, arg1 as String, null)
                val combined = CombinedFlow(settings, businessFlow as Flow<*>, transform)
                val collector = PrintJobStateUpdate(viewModel, null, 0)
                // Saved fields are cleared before collecting, since nothing after collection needs
                // them. With collectLatest, each new combined value cancels the update still
                // running for the previous one, and the call returns only when the combined flow
                // completes.
                value = null
                stateC = null
                stateR = null
                stateS = null
                stateT = null
                label = 4
                if ((suspend { combined.collectLatest(collector as suspend (Any?) -> Unit) })
                        .startCoroutineUninterceptedOrReturn(this) === suspended
                ) {
                    return suspended
                }
                return Unit
            }
            4 -> {
                // Writes the bytes in stateT to the socket on an IO job, waits for it with a
                // timeout, and returns the number of bytes written. Every write failure and the
                // timeout are raised as BluetoothWriteException carrying that count; a
                // cancellation is rethrown as it is.
                val printer = arg0 as PrinterManager
                val socket = arg1 as BluetoothSocket
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val job: Job
                val written: AtomicInteger
                val error: Ref.ObjectRef<*>
                var completed: Any? = null
                var cancellation: CancellationException? = null
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    job = stateS as Job
                    error = stateR as Ref.ObjectRef<*>
                    written = stateC as AtomicInteger
                    try {
                        completed = result.getOrThrow()
                    } catch (e: CancellationException) {
                        cancellation = e
                    }
                } else {
                    result.getOrThrow()
                    val scope = value
                    written = AtomicInteger(0)
                    val errorRef = Ref.ObjectRef<Throwable?>()
                    error = errorRef
                    val bytes = stateT as ByteArray
                    // plazo según el tamaño del envío más un margen fijo
                    val timeout = bytes.size / 1024 * printer.timeoutPerKilobyte + 10000L
                    // The write runs in a scope of its own rather than as a child of this task,
                    // which is why every exit below cancels the job explicitly.
                    job = CoroutineScope(Dispatchers.IO).launch(
                        block = SocketWriteTask(socket, printer, bytes, errorRef, written, null, 14)
                            as suspend CoroutineScope.() -> Unit
                    )
                    try {
                        val waiter = JobWaiter(job, null, 1)
                        value = scope
                        stateC = written
                        stateR = error
                        stateS = job
                        label = 1
                        // withTimeoutOrNull yields null on timeout and the waiter's Boolean
                        // otherwise. The counter, error ref and job are saved first so that label
                        // 1 can resume with them.
                        completed = (suspend {
                            withTimeoutOrNull(timeout, waiter as suspend CoroutineScope.() -> Boolean)
                        }).startCoroutineUninterceptedOrReturn(this)
                        if (completed === suspended) {
                            return suspended
                        }
                    } catch (e: CancellationException) {
                        cancellation = e
                    }
                }
                if (cancellation == null) {
                    // Finished in time: an error recorded by the write task is thrown, wrapped
                    // with the written count unless it already is a BluetoothWriteException. With
                    // no error, the count is returned.
                    if ((completed as Boolean?) != null) {
                        val failure = error.element as Throwable?
                        if (failure != null) {
                            if (failure is BluetoothWriteException) {
                                throw failure
                            }
                            throw BluetoothWriteException(written.get(), failure)
                        }
                        return written.get()
                    }
                    // se agotó el plazo
                    job.cancel(null)
                    try {
                        socket.close()
                    } catch (e: Exception) {
                        // el cierre puede fallar si el socket ya está cerrado
                    }
                    throw BluetoothWriteException(written.get(), IOException("Bluetooth write timed out"))
                }
                // Cancelled while waiting: the write job and the socket are shut down before the
                // cancellation is rethrown. A failure while closing is caught and not rethrown.
                job.cancel(null)
                try {
                    socket.close()
                } catch (e: Throwable) {
                    createFailure(e)
                }
                throw cancellation
            }
            else -> {
                // Applies each remote document through the applier while holding the applier's
                // mutex. State 1 resumes after the lock is acquired, and state 2 resumes after one
                // change has been applied.
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val mutex: Mutex
                val ownerId: String
                val iterator: Iterator<*>
                val applier: RemoteChangeApplier
                if (state == 2) {
                    iterator = stateS as Iterator<*>
                    ownerId = stateR as String
                    applier = value as RemoteChangeApplier
                    mutex = stateC as Mutex
                    try {
                        result.getOrThrow()
                    } catch (e: Throwable) {
                        // A failed change releases the lock before rethrowing, so this path does
                        // not leave the mutex held.
                        mutex.unlock(null)
                        throw e
                    }
                } else {
                    val documents: List<*>
                    if (state == 1) {
                        ownerId = stateS as String
                        applier = stateR as RemoteChangeApplier
                        documents = value as List<*>
                        mutex = stateC as Mutex
                        result.getOrThrow()
                    } else if (state == 0) {
                        result.getOrThrow()
                        applier = stateT as RemoteChangeApplier
                        val lock = applier.mutex
                        documents = arg0 as List<*>
                        ownerId = arg1 as String
                        stateC = lock
                        value = documents
                        stateR = applier
                        stateS = ownerId
                        label = 1
                        if ((suspend { lock.lock(null) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                        mutex = lock
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    iterator = try {
                        documents.iterator()
                    } catch (e: Throwable) {
                        mutex.unlock(null)
                        throw e
                    }
                }
                // los documentos se aplican de uno en uno con el mutex tomado
                try {
                    while (iterator.hasNext()) {
                        val snapshot = iterator.next() as DocumentSnapshot
                        stateC = mutex
                        value = applier
                        stateR = ownerId
                        stateS = iterator
                        label = 2
                        if ((suspend { applier.applyChange(ownerId, snapshot) })
                                .startCoroutineUninterceptedOrReturn(this) === suspended
                        ) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    mutex.unlock(null)
                    throw e
                }
                mutex.unlock(null)
                return Unit
            }
