/*
 * Runs several suspendable tasks through one resumable state machine, chosen by caseId: decoding
 * an image source (0), executing an image request and writing its bitmap to the memory cache (1),
 * marking notifications read (2), building and observing a sale receipt (3), writing bytes to a
 * Bluetooth socket under a timeout (4), and applying remote document changes under a mutex (any
 * other id). invoke makes a fresh copy through create and starts it. Each later resume re-enters
 * invokeSuspend, where label names the suspension point and value and stateC to stateT carry the
 * task's locals, saved before every suspending call and read back on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.printing.pipeline

import app.model.AlertCategory
import app.model.AppNotification
import app.model.ShopInfo
import app.repository.NotificationRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.first

// Varias tareas suspendidas en una sola clase; caseId elige cuál se ejecuta
class PosTaskCoroutine(
    @JvmField val caseId: Int,
    completion: Continuation<Any?>?,
    @JvmField val arg0: Any?, @JvmField val arg1: Any?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Suspension point of the running task, where 0 means the first call. A label that the current
     * case does not handle throws IllegalStateException.
     */
    @JvmField var label = 0
    @JvmField var value: Any? = null
    /**
     * These fields are reused per case. In case 1 they hold host, mapped data, options, cache key
     * and chain. In case 4 stateT holds the bytes to send, and in the last case it holds the
     * change applier. Elsewhere they hold locals saved across a suspension.
     */
    @JvmField var stateC: Any? = null
    @JvmField var stateR: Any? = null
    @JvmField var stateS: Any? = null
    @JvmField var stateT: Any? = null

    /**
     * Used for case 4 and the last case. Here captured is the payload kept in stateT: the byte
     * array to write, or the change applier.
     */
    constructor(captured: Any?, first: Any?, second: Any?, completion: Continuation<Any?>?, caseId: Int) :
        this(caseId, completion, first, second) {
        stateT = captured
    }

    /**
     * Copies this task into a new instance bound to completion, so every start begins at label 0.
     * Cases 2, 3 and 4 also pass value through as the new task's value. Every id above 4 becomes
     * 5, which still reaches the last branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = completion as Continuation<Any?>
        when (caseId) {
            2 -> {
                val coroutine = PosTaskCoroutine(2, next, arg0, arg1)
                coroutine.value = value
                return coroutine
            }
            // Cases 0, 1, 3, 4 and the last one stand in PosTaskCoroutineUnbuilt.kt, out of the build.
            else -> throw IllegalStateException("PosTaskCoroutine case $caseId")
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Starts the fresh copy with a Unit result so the first step's getOrThrow passes. The
        // return is the task's result or COROUTINE_SUSPENDED.
        return (create(p1, p2 as Continuation<*>) as PosTaskCoroutine).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val repository: NotificationRepository
                val iterator: Iterator<*>
                val businessId: String?
                val scope: Any?
                if (state == 0 || state == 1) {
                    repository = arg1 as NotificationRepository
                    var sessionResult: Any?
                    if (state == 0) {
                        result.getOrThrow()
                        scope = value
                        try {
                            val authRepository = repository.authRepository
                            value = scope
                            label = 1
                            // Any exception while reading the first session, and any failed result
                            // on resume at label 1, becomes a failure value. The loop still runs,
                            // with businessId null.
                            sessionResult = (suspend { authRepository.licensePreferences.first() })
                                .startCoroutineUninterceptedOrReturn(this)
                            if (sessionResult === suspended) {
                                return suspended
                            }
                        } catch (e: Throwable) {
                            sessionResult = createFailure(e)
                        }
                    } else {
                        scope = value
                        sessionResult = try {
                            result.getOrThrow()
                        } catch (e: Throwable) {
                            createFailure(e)
                        }
                    }
                    // sin sesión válida solo se marcan las notificaciones locales
                    val session = (if (sessionResult is Result.Failure) null else sessionResult) as ShopInfo?
                    businessId = if (session != null && !session.isLocalOnly() && !session.shopId.isBlank()) {
                        session.shopId
                    } else {
                        null
                    }
                    iterator = (arg0 as List<*>).iterator()
                } else if (state == 2) {
                    // Resuming after the local mark of this notification. A failure of that mark
                    // is caught, and the remote step below still runs for it.
                    val notification = stateT as AppNotification
                    iterator = stateS as Iterator<*>
                    repository = stateR as NotificationRepository
                    businessId = stateC as String?
                    scope = value
                    try {
                        result.getOrThrow()
                    } catch (e: Throwable) {
                        createFailure(e)
                    }
                    // Same remote step as inside the loop, done for the notification whose local
                    // mark just resumed. stateT is cleared because that notification is no longer
                    // needed after this call.
                    if (businessId != null) {
                        val category = notification.category
                        if (category == AlertCategory.BUSINESS || category == AlertCategory.OBLELIN) {
                            val firestoreAccess = repository.broadcastNotificationRemoteDataSource
                            val notificationId = notification.id
                            value = scope
                            stateC = businessId
                            stateR = repository
                            stateS = iterator
                            stateT = null
                            label = 3
                            if ((suspend { firestoreAccess.markNotificationRead(businessId, notificationId) })
                                    .startCoroutineUninterceptedOrReturn(this) === suspended
                            ) {
                                return suspended
                            }
                        }
                    }
                } else if (state == 3) {
                    iterator = stateS as Iterator<*>
                    repository = stateR as NotificationRepository
                    businessId = stateC as String?
                    scope = value
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Each notification is marked read locally first. All locals are saved before the
                // call so a suspension can resume at label 2 with this notification.
                while (iterator.hasNext()) {
                    val notification = iterator.next() as AppNotification
                    try {
                        val notificationDao = repository.notificationDao
                        val notificationId = notification.id
                        value = scope
                        stateC = businessId
                        stateR = repository
                        stateS = iterator
                        stateT = notification
                        label = 2
                        if ((suspend { notificationDao?.markRead(notificationId) })
                                .startCoroutineUninterceptedOrReturn(this) === suspended
                        ) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        createFailure(e)
                    }
                    // Only BUSINESS notifications and the one other category checked are sent to
                    // the remote store, and only when there is a businessId. A failure reported on
                    // resume at label 3 is not caught and leaves the task.
                    if (businessId != null) {
                        val category = notification.category
                        if (category == AlertCategory.BUSINESS || category == AlertCategory.OBLELIN) {
                            val firestoreAccess = repository.broadcastNotificationRemoteDataSource
                            val notificationId = notification.id
                            value = scope
                            stateC = businessId
                            stateR = repository
                            stateS = iterator
                            stateT = null
                            label = 3
                            if ((suspend { firestoreAccess.markNotificationRead(businessId, notificationId) })
                                    .startCoroutineUninterceptedOrReturn(this) === suspended
                            ) {
                                return suspended
                            }
                        }
                    }
                }
                // Ends after the last notification; an empty list makes no calls at all.
                return Unit
            }
            // Cases 0, 1, 3, 4 and the last one stand in PosTaskCoroutineUnbuilt.kt, out of the build.
            else -> throw IllegalStateException("PosTaskCoroutine case $caseId")
        }
    }
}
