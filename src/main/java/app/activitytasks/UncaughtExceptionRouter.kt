/*
 * Routes uncaught throwables by a kind fixed at construction: kind 0 wraps the previous default
 * handler, and kind 1 wraps a pd.p2_2 instance whose state it changes on failure. For kind 0, only
 * a throwable on a Firebase worker thread whose message or direct cause reports a JSON conversion
 * failure is kept from the wrapped handler. Every other throwable is passed on.
 */
package app.activitytasks

import android.util.Log
import app.logging.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.logging.Level

// Kind 0 screens app crashes before handing them to the default handler;
// kind 1 handles a panic inside the channel's synchronization context.
class UncaughtExceptionRouter : Thread.UncaughtExceptionHandler {
    /**
     * Set only by the constructors, to 0 or 1; any value other than 0 would take the kind-1
     * branch.
     */
    val kind: Int
    /**
     * Holds the wrapped default handler for kind 0 or the pd.p2_2 instance for kind 1;
     * uncaughtException casts it back by kind, so the two must match or the cast throws.
     */
    val delegate: Any?

    constructor(logger: Logger2, default: Thread.UncaughtExceptionHandler?) {
        this.kind = 0
        this.delegate = default
    }

    constructor(channel: pd.p2_2) {
        this.kind = 1
        this.delegate = channel
    }

    override fun uncaughtException(thread: Thread, error: Throwable) {
        when (this.kind) {
            0 -> {
                val defaultHandler = delegate as Thread.UncaughtExceptionHandler?
                val isBackgroundWorkerThread = thread.name.contains("Firebase", ignoreCase = true) ||
                    error.stackTrace.any { it.className.contains("com.google.firebase.concurrent") }

                // Checks the message and only the immediate cause, ignoring case; a match deeper
                // in the cause chain does not count, and a null message counts as no match.
                val isFirebaseJsonError = error.message?.contains("Json conversion failed", ignoreCase = true) == true ||
                    error.cause?.message?.contains("Json conversion failed", ignoreCase = true) == true

                // Both tests must hold: a JSON failure on a non-Firebase thread is still passed
                // on, and so is any other crash on a Firebase thread.
                if (isBackgroundWorkerThread && isFirebaseJsonError) {
                    Logger2.logError(
                        "RetailPosApp",
                        "Suppressed non-fatal background Firebase worker crash: " + error.message,
                        error
                    )
                } else {
                    var isGooglePlayBillingFalsePositive = false
                    if (error is NullPointerException) {
                        val stackTrace = error.stackTrace
                        // Only a NullPointerException qualifies, either with a
                        // ProxyBillingActivity stack frame or with a message containing
                        // IntentSender.
                        if (stackTrace.any { it.className.contains("ProxyBillingActivity") } || error.message?.contains("IntentSender") == true) {
                            isGooglePlayBillingFalsePositive = true
                        }
                    }

                    if (isGooglePlayBillingFalsePositive) {
                        Log.e("RetailPosApp", "Logged Google Play ProxyBillingActivity NPE: " + error.message, error)
                        // runCatching stops an exception from Crashlytics from replacing the
                        // original crash inside the handler.
                        runCatching {
                            FirebaseCrashlytics.getInstance().log("RetailPosApp: Logged Google Play ProxyBillingActivity NPE: " + error.message)
                        }
                        // Both branches still pass the throwable on; with a null default handler
                        // nothing further happens.
                        defaultHandler?.uncaughtException(thread, error)
                    } else {
                        defaultHandler?.uncaughtException(thread, error)
                    }
                }
            }
            else -> {
                // The log line is written for every throwable, including those that arrive after z
                // is set.
                val logger = pd.p2_2.d0
                val level = Level.SEVERE
                val threadChannelCtx = delegate as pd.p2_2
                logger.log(level, "[" + threadChannelCtx.a_3 + "] Uncaught exception in the SynchronizationContext. Panic!", error)

                // z makes the state change below run once; later throwables are logged but change
                // nothing.
                if (!threadChannelCtx.z) {
                    threadChannelCtx.z = true
                    threadChannelCtx.A(true)
                    threadChannelCtx.F(false)
                    val driftableData = pd.c2_2(error)
                    threadChannelCtx.y = driftableData
                    threadChannelCtx.E.h(driftableData)
                    threadChannelCtx.Q.s(null)
                    threadChannelCtx.O.f(4, "PANIC! Entering TRANSIENT_FAILURE")
                    threadChannelCtx.r.c(nd.p_2.TRANSIENT_FAILURE)
                }
            }
        }
    }
}
