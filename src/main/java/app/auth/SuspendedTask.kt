/*
 * Runs one suspending job chosen by caseId. Each branch casts argument to the type it expects,
 * then does one of three things: awaits a deferred, collects a flow into a screen or view-model
 * callback, or runs a repository step and writes the result into a view model's state. The class
 * implements suspend (CoroutineScope) -> Any?, so an instance can be passed straight to a
 * coroutine builder, which calls invoke with its scope. The scope itself is never read; all input
 * comes through argument. If caseId and argument do not match, the cast throws ClassCastException,
 * and any caseId outside 0 to 28 reaches the worker branch.
 */
package app.auth

import app.repository.NotificationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import com.oblelin.datafleepos.ui.products.ProductEditFragment

/**
 * Suspend block that runs one of several screen and repository tasks, chosen by [caseId], on [argument].
 */
class SuspendedTask(
    @JvmField val caseId: Int,
    @JvmField val argument: Any?
) : suspend (CoroutineScope) -> Unit {

    /** The form the call sites use: kind, an unused continuation slot (null), argument. */
    constructor(caseId: Int, continuation: Any?, argument: Any?) : this(caseId, argument)

    override suspend fun invoke(scope: CoroutineScope) {
        // The when is an expression, so each branch's last expression becomes the return value.
        // Branches that should not leak an inner value end with an explicit Unit.
        when (caseId) {
            // ExpensesFragment collects its view model's expenses and renders them itself, so
            // this kind, launched beside that collector, has nothing left to do (the first-commit
            // body stands in SuspendedTaskUnbuilt.kt).
            5 -> Unit
            9 -> {
                (argument as NotificationRepository).sessionPreferences.setSyncRequired(false)
                Unit
            }
            13 -> {
                // If the scope is cancelled during this one-second delay, onDelayElapsed is never
                // called.
                delay(1000L)
                val fragment = argument as ProductEditFragment
                fragment.saveDraft()
                Unit
            }
            // PrinterSetupFragment and PrivacyDataFragment collect their view model's settings and
            // render them themselves in onViewCreated, so these kinds have nothing left to do (the
            // first-commit bodies stand in SuspendedTaskUnbuilt.kt as -22 and -23).
            22 -> Unit
            23 -> Unit
            // The kinds no caller builds stand in SuspendedTaskUnbuilt.kt, out of the build.
            else -> throw IllegalArgumentException("SuspendedTask kind $caseId")
        }
    }
}
