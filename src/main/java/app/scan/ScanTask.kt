/*
 * Runnable that either shows a BarcodeScannerFragment for one request or closes it, matched by the
 * request's long token stored in the fragment's arguments under "request_token". The mode is
 * chosen only by constructor argument order. A dismiss task closes the dialog only when the tokens
 * match, so a request cannot close another request's scanner.
 */
package app.scan

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

/**
 * Opens or dismisses the embedded scanner dialog, but only while the host is
 * still in a state where a DialogFragment can be committed. Otherwise, open
 * requests deliver failure to [ScanResultBus].
 */
internal class ScanTask(
    private val mode: Int,
    private val activity: FragmentActivity,
    private val request: ScanRequest
) : Runnable {
    /**
     * The argument order (activity, request) creates a dismiss task, and (request, activity)
     * creates an open task.
     */
    constructor(activity: FragmentActivity, request: ScanRequest) : this(MODE_DISMISS, activity, request)
    constructor(request: ScanRequest, activity: FragmentActivity) : this(MODE_OPEN, activity, request)

    override fun run() {
        when (mode) {
            MODE_OPEN -> {
                // A request whose token is absent from pendingScans is dropped without showing a
                // dialog or delivering a result.
                if (!ScanResultBus.pendingScans.containsKey(request.token)) return
                val fm = activity.supportFragmentManager
                val lifecycleState = activity.lifecycle.currentState
                // show() commits a fragment transaction, which throws once state is saved, so the
                // host must be resumed and alive and must not have saved its state.
                val canFragmentTransaction =
                    !activity.isFinishing &&
                        !activity.isDestroyed &&
                        lifecycleState.isAtLeast(Lifecycle.State.RESUMED) &&
                        !fm.isStateSaved
                if (!canFragmentTransaction) {
                    ScanResultBus.deliver(
                        request.token,
                        Result.failure(IllegalStateException("Scan cancelled: screen is not active."))
                    )
                    return
                }
                runCatching {
                    (fm.findFragmentByTag(DIALOG_TAG) as? DialogFragment)?.dismiss()
                    BarcodeScannerFragment().apply {
                        arguments = Bundle().apply {
                            putLong("request_token", request.token)
                        }
                    }.show(fm, DIALOG_TAG)
                }.onFailure { t ->
                    ScanResultBus.deliver(
                        request.token,
                        Result.failure(IllegalStateException(t.message ?: "Scan cancelled.", t))
                    )
                }
            }
            MODE_DISMISS -> {
                if (activity.isFinishing || activity.isDestroyed) return
                val fm = activity.supportFragmentManager
                val scanner = fm.findFragmentByTag(DIALOG_TAG) as? BarcodeScannerFragment
                // With no scanner fragment the result is null, which never equals the token, so
                // nothing is dismissed.
                val requestToken = scanner?.arguments?.getLong(
                    "request_token",
                    0L
                )
                if (requestToken == request.token) {
                    scanner?.dismiss()
                }
            }
        }
    }

    companion object {
        const val DIALOG_TAG = "InAppBarcodeScanner"
        private const val MODE_OPEN = 0
        private const val MODE_DISMISS = 1
    }
}
