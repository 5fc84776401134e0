/*
 * Runs one of four single-argument suspend jobs, chosen by kind: showing or hiding the dashboard
 * banner ad, switching a category on or off, printing to the counter printer, and passing the
 * session token to the network clients. The first two constructors fix the kind and the object the
 * job works on. The third takes the kind from the caller and leaves target null. Each job reads
 * and writes state held on the fragment, sheet, view model or activity it receives, so its effects
 * outlast the call.
 */
package app.dashboard

import android.view.View
import androidx.lifecycle.Lifecycle
import app.core.describeError
import app.pos.ui.CategoryManagementSheet
import app.pos.ui.PrinterViewModel
import app.pos.ui.messageOrDefault
import app.pos.ui.printResultMessage
import app.printer.PrintErrorCode
import app.printer.PrintTarget
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

/**
 * Background jobs for the dashboard, category sheet, printer and main activity; [kind] selects the job.
 */
class DashboardTasks private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val target: Any?,
    private val subject: Any?
) : suspend (Any?) -> Unit {

    /**
     * With this constructor, invoke expects a Boolean argument saying whether ads should show.
     */
    constructor(view: View, fragment: DashboardFragment) : this(0, false, fragment, view)

    constructor(flag: Boolean, sheet: CategoryManagementSheet, entity: CategoryEntity) : this(1, flag, sheet, entity)

    /**
     * Only kind 2 and the default branch read nothing but subject, so they suit a null target.
     */
    constructor(subject: Any?, flag: Boolean, kind: Int) : this(kind, flag, null, subject)

    override suspend fun invoke(argument: Any?) {
        when (kind) {
            0 -> { // banner ad visibility
                val view = subject as View
                val fragment = target as DashboardFragment
                // False hides the banner and the native container at once and returns without
                // waiting.
                if (!(argument as Boolean)) {
                    fragment.bannerAdView?.destroy()
                    fragment.bannerAdView?.visibility = View.GONE
                    view.findViewById<View>(R.id.adNativeContainer)?.visibility = View.GONE
                    return
                }
                // Waits one second before looking up the banner view; if the coroutine is
                // cancelled during the wait, the job ends here.
                delay(1000L)
                val adView = view.findViewById<AdView>(R.id.ad_banner_view)
                if (adView != null) {
                    val nativeContainer = view.findViewById<View>(R.id.adNativeContainer)
                    fragment.bannerAdView = adView
                    adView.resume()
                    // adListenerAttached makes the listener and the b call happen only on the
                    // first run for a fragment. Later runs only apply adLoaded to both views, so
                    // both stay hidden until it is set.
                    if (fragment.adListenerAttached) {
                        nativeContainer?.visibility = if (fragment.adLoaded) View.VISIBLE else View.GONE
                        adView.visibility = if (fragment.adLoaded) View.VISIBLE else View.GONE
                    } else {
                        fragment.adListenerAttached = true
                        adView.setAdListener(DashboardAdListener(fragment, view, nativeContainer, adView))
                        adView.loadAd(AdRequest.Builder().build())
                    }
                }
            }
            1 -> { // switch the category on or off
                val entity = subject as CategoryEntity
                val sheet = target as CategoryManagementSheet
                // True enables the category and false disables it, both by entity id.
                if (flag) {
                    sheet.categoryRepository.enableCategory(entity.id)
                    return
                }
                sheet.categoryRepository.disableCategory(entity.id)
            }
            2 -> { // print on the counter printer
                val viewModel = subject as PrinterViewModel
                val messageEvents = viewModel.messageEvents
                val uiState = viewModel.uiState
                val mutableUiState = viewModel.mutableUiState
                // Prevents overlapping prints: isPrinting is set before the print call and cleared
                // on every outcome below, so a second run meanwhile returns without printing.
                if (uiState.value.isPrinting) {
                    return
                }
                mutableUiState.value = mutableUiState.value.copy(isPrinting = true)
                // Any exception from print becomes a null result, which the else branch handles.
                val result = runCatching {
                    viewModel.printerSessionManager.print(
                        uiState.value.printerAddress, uiState.value.printerName, PrintTarget.COUNTER
                    )
                }
                val printResult = result.getOrNull()
                if (printResult != null) {
                    val detail = printResult.message
                    // A failure is logged only when there is a last sale with a number. The
                    // message is cut to its first 90 characters and is empty when null.
                    if (!printResult.success) {
                        val saleNumber = mutableUiState.value.lastSale?.sale?.saleNumber
                        if (saleNumber != null) {
                            val analytics = viewModel.analytics
                            val state = printResult.state.name
                            analytics.setSaleId(saleNumber)
                            analytics.logEvent(
                                "print_failed",
                                Pair("printer_state", state),
                                Pair("message", (detail ?: "").take(90))
                            )
                        }
                    }
                    val success = printResult.success
                    mutableUiState.value = mutableUiState.value.copy(
                        isPrinting = false,
                        lastPrintSucceeded = success,
                        message = printResultMessage(printResult),
                        hasError = !success
                    )
                    // Success only updates the state. A failure also emits the result's own
                    // message, with the formatted result as the fallback.
                    if (printResult.success) {
                        return
                    }
                    messageEvents.emit(messageOrDefault(detail, printResultMessage(printResult)))
                } else {
                    // A thrown exception is reported as an unknown print error.
                    val message = describeError(PrintErrorCode.UNKNOWN_ERROR)
                    mutableUiState.value = mutableUiState.value.copy(
                        isPrinting = false,
                        lastPrintSucceeded = false,
                        message = message,
                        hasError = true
                    )
                    // A silent run only updates the state
                    if (flag) {
                        return
                    }
                    messageEvents.emit(message)
                }
            }
            else -> { // pass the session token on and register the device
                // The argument must be a CoroutineScope. Calling first() suspends until the stored
                // shop info emits.
                val scope = argument as CoroutineScope
                val activity = subject as MainActivity
                val shopInfo = activity.authRepository.shopInfo.first()
                // Stops when the scope is cancelled, the activity is below STARTED, flag is false
                // or there is no shop info.
                if (!scope.isActive || activity.lifecycle.currentState < Lifecycle.State.STARTED
                    || !flag || shopInfo == null
                ) {
                    return
                }
                val token = shopInfo.token
                if (token.isBlank()) {
                    return
                }
                // A local-only shop skips the API token and device registration but still connects
                // the realtime client.
                if (!shopInfo.isLocalOnly()) {
                    activity.apiClient.setAuthToken(token)
                }
                activity.realtimeClient.connect(139, token)
                if (shopInfo.isLocalOnly()) {
                    return
                }
                activity.deviceTokenManager.registerToken(token, shopInfo.shopId)
            }
        }
    }
}
