/*
 * Routes a back event to one callback of the owning BackDispatcher, chosen by kind: the body of
 * OnBackPressedDispatcher's start and progress lambdas (its callback list and in-progress callback
 * are private, so the dispatcher's own dispatch calls do the work).
 */
package app.ui

import androidx.activity.BackEventCompat as BackEvent
import androidx.activity.OnBackPressedDispatcher as BackDispatcher

class BackEventDispatch(val owner: BackDispatcher, val kind: Int) : (Any?) -> Any {
    override fun invoke(p0: Any?): Any {
        val backEvent = p0 as BackEvent
        // Kind 0 makes the topmost enabled callback current; other kinds notify the current one
        when (kind) {
            0 -> {
                // Searching from the end means the most recently added enabled callback wins; the
                // target is null if none is enabled. A previous current callback is cancelled
                // before being replaced, even when the new target is null.
                owner.dispatchOnBackStarted(backEvent)
            }
            else -> {
                // When nothing is current, the topmost enabled callback is notified but not made
                // current.
                owner.dispatchOnBackProgressed(backEvent)
            }
        }
        return Unit
    }
}
