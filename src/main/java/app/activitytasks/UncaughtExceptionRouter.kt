/*
 * Routes uncaught throwables to the previous default handler (kind 0, the only kind the app
 * builds). Only a throwable on a Firebase worker thread whose message or direct cause reports a
 * JSON conversion failure is kept from the wrapped handler. Every other throwable is passed on.
 * (R8 had merged a gRPC channel's panic handler into this class as a kind 1; gRPC's channel
 * internals are not part of this build, so that branch is left out.)
 */
package app.activitytasks

import android.util.Log
import app.logging.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics

// Kind 0 screens app crashes before handing them to the default handler.
class UncaughtExceptionRouter : Thread.UncaughtExceptionHandler {
    /**
     * Set only by the constructor, to 0.
     */
    val kind: Int
    /**
     * Holds the wrapped default handler.
     */
    val delegate: Any?

    constructor(logger: Logger2, default: Thread.UncaughtExceptionHandler?) {
        this.kind = 0
        this.delegate = default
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
                (delegate as Thread.UncaughtExceptionHandler?)?.uncaughtException(thread, error)
            }
        }
    }
}
