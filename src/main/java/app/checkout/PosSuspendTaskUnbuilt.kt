/*
 * OUT OF THE BUILD (README names it): the two PosSuspendTask subtypes that no file constructs,
 * moved verbatim out of app/checkout/PosSuspendTask.kt with their branches of run(). RunEvent needs
 * EventStore, ValueWriter and Event, which stand nowhere; RunCategory reads CategoryEditSheet's
 * private category/selectedPreset and an onCategorySaved that the sheet (which saves inline) lacks.
 */
package app.checkout

import app.pos.ui.CategoryEditSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

// Subtypes of the sealed PosSuspendTask:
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

// Their branches of PosSuspendTask.run(receiver), inside `when (this)`:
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
