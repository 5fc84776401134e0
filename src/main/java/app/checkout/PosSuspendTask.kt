/*
 * Runs one of three deferred actions, chosen by sealed subtype, inside a suspend call. An event
 * task loads a number into a shared int holder, writes its value through the receiver and may send
 * an event. A category task creates or updates a category, then reports to the sheet on the main
 * thread. A customer task adds a customer, then selects it or emits an error message.
 */
package app.checkout

import app.pos.ui.CategoryEditSheet
import app.pos.ui.PosCartViewModel
import app.pos.ui.RawTextLine
import app.pos.ui.Resource
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

sealed class PosSuspendTask {

    class RunCustomer(
        val vm: PosCartViewModel,
        val name: String,
        val phone: String,
        val businessName: String,
        val selectForCart: Boolean
    ) : PosSuspendTask()

    // receiver is the scope the task is invoked with: a ValueWriter for RunEvent, a CoroutineScope otherwise
    suspend fun run(receiver: Any?) {
        when (this) {

            is RunCustomer -> {

                // Any exception from adding the customer is held in result rather than thrown, so
                // exactly one of the two branches below runs.
                val result = runCatching {
                    vm.customerLedgerRepository.addCustomer(
                        null,
                        name,
                        phone,
                        businessName
                    )
                }

                // The new id is stored under selected_customer_id even when selectForCart is
                // false.
                result.onSuccess { saved ->
                    vm.savedStateHandle["selected_customer_id"] = saved.id

                    if (selectForCart) {
                        vm.completeSale("PAY_LATER", customer = saved)
                    }
                }

                // A failure with no message falls back to the generic string resource.
                result.exceptionOrNull()?.let { e ->
                    vm.messageEvents.emit(
                        e.message?.let(::RawTextLine)
                            ?: Resource(R.string.customer_save_failed)
                    )
                }
            }
            // RunEvent and RunCategory stand in PosSuspendTaskUnbuilt.kt, out of the build.
            else -> throw IllegalStateException("PosSuspendTask $this")
        }
    }
}
