/*
 * Hands scan results from the scanner fragment to a suspended caller through per-session deferreds
 * kept in pendingScans. deliver removes and completes an entry. runScoped suspends on a session's
 * deferred and turns its completion or cancellation into a single Result.
 */
package app.scan

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Single-process coordination bus that lets a suspending caller own a scan
 * session and a Fragment-based scanner deliver the result back.
 */
object ScanResultBus {

    /** Counter for scan session ids. */
    val nextId = AtomicLong(0)

    /** Pending results, keyed by session id. */
    val pendingScans = ConcurrentHashMap<Long, CompletableDeferred<Result<ZebraRawPayload>>>()

    /**
     * Atomically pop the pending deferred and complete it with [result].
     * Called by the Fragment when it has a result (or a failure), and also
     * by `onDestroy` for a cancelled scanner. Non-positive ids and sessions
     * that are no longer pending are ignored.
     */
    fun deliver(sessionId: Long, result: Result<ZebraRawPayload>) {
        if (sessionId > 0) {
            // The entry is removed before completing, so a second deliver for the same id finds
            // nothing and each deferred completes once.
            val deferred = pendingScans.remove(sessionId) ?: return
            deferred.complete(result)
        }
    }

    /** Delivers a code read by another decoder (no zxing format) to the pending scan [sessionId]. */
    fun publish(sessionId: Long, text: String) =
        deliver(sessionId, Result.success(ZebraRawPayload(com.google.zxing.Result(text, null, null, null))))

    /**
     * Suspends until the deferred of [session] completes. [launchScanner]
     * opens the scanner; [onCancel] runs if the caller is cancelled first.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @JvmName("runScoped") // ProcessContinuation (Java) calls it under this name.
    suspend fun runScoped(
        session: ScanRequest,
        onCancel: () -> Unit,
        launchScanner: () -> Unit,
    ): Result<ZebraRawPayload> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            // Cancelling the caller also cancels the deferred, then runs onCancel.
            session.deferred.cancel()
            onCancel()
        }
        session.deferred.invokeOnCompletion { cause ->
            if (continuation.isActive) {
                // isActive prevents resuming after the caller was cancelled. A null cause means
                // normal completion; any other cause becomes a failure.
                continuation.resume(
                    if (cause == null) session.deferred.getCompleted() else Result.failure(cause)
                )
            }
        }
        // Called last so both handlers are in place before the scanner can deliver.
        launchScanner()
    }
}
