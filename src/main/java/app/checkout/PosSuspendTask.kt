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

    class RunEvent(
        val onResult: Ref.IntRef,
        val owner: EventStore,
        val value: Any?,
        val notify: Boolean
    ) : PosSuspendTask()

    class RunCategory(
        val sheet: CategoryEditSheet,
        val color: String?,
        val name: String,
        val iconKey: String?,
        val isActive: Boolean
    ) : PosSuspendTask()

    class RunCustomer(
        val vm: PosCartViewModel,
        val name: String?,
        val phone: String?,
        val businessName: String?,
        val selectForCart: Boolean
    ) : PosSuspendTask()

    // receiver is the scope the task is invoked with: a ValueWriter for RunEvent, a CoroutineScope otherwise
    suspend fun run(receiver: Any?) {
        when (this) {

            is RunEvent -> {
                // The loaded number stays in onResult for the caller to read after run returns,
                // and the same number goes into the sent event.
                onResult.element = owner.get().load()
                (receiver as ValueWriter).write(value)
                if (notify) {
                    // A null value gives the event a key of 0.
                    owner.events.send(
                        Event(value?.hashCode() ?: 0, onResult.element, value)
                    )
                }
            }

            is RunCategory -> {
                val existing = sheet.category

                val repo = sheet.categoryRepository

                // A category already on the sheet means update, which also carries isActive;
                // otherwise a new one is created and isActive goes unused.
                val result =
                    if (existing != null) {
                        repo.updateCategory(
                            existing.id,
                            name,
                            color,
                            sheet.selectedPreset?.key,
                            iconKey,
                            isActive
                        )
                    } else {
                        repo.createCategory(
                            name,
                            if (color.isNullOrEmpty()) null else color,
                            sheet.selectedPreset?.key,
                            iconKey
                        )
                    }

                // The sheet callback always runs on the main dispatcher, whatever dispatcher the
                // repository call ran on.
                withContext(Dispatchers.Main) {
                    sheet.onCategorySaved(result, existing, name)
                }
            }

            is RunCustomer -> {

                // Any exception from adding the customer is held in result rather than thrown, so
                // exactly one of the two branches below runs.
                val result = runCatching {
                    vm.customerManager.addCustomer(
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
                        vm.onCustomerSelected("PAY_LATER", customer = saved)
                    }
                }

                // A failure with no message falls back to the generic string resource.
                result.exceptionOrNull()?.let { e ->
                    vm.events.emit(
                        e.message?.let(::RawTextLine)
                            ?: Resource(R.string.customer_save_failed)
                    )
                }
            }
        }
    }
}
