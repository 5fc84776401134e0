/*
 * OUT OF THE BUILD (README names it): kinds 1, 2 and the default branch of DashboardTasks.invoke's
 * when (kind), moved verbatim with the category constructor. No file builds them: the one caller,
 * ReceiptPreviewClickListener, passes four arguments that match no constructor, and the receipt
 * screen prints through PrinterViewModel.printReceipt (PrinterRetryCoroutine). Their bodies name
 * members the tree does not hold (PrinterViewModel.messageEvents/mutableUiState/analytics,
 * PrinterSessionManager.print, app.core.describeError, PrintErrorCode, MainActivity.apiClient/
 * realtimeClient/deviceTokenManager, ShopInfo.token, CategoryManagementSheet.categoryRepository).
 */
package app.dashboard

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

internal class DashboardTasksUnbuilt private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val target: Any?,
    private val subject: Any?
) : suspend (Any?) -> Unit {

    constructor(flag: Boolean, sheet: CategoryManagementSheet, entity: CategoryEntity) : this(1, flag, sheet, entity)

    override suspend fun invoke(argument: Any?) {
        when (kind) {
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
