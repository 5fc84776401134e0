/*
 * Routes a back event to one callback of the owning BackDispatcher, chosen by kind.
 */
package app.ui

import app.functions.ConnectionAction

class BackEventDispatch(val owner: BackDispatcher, val kind: Int) : ConnectionAction {
    override fun invoke(p0: Any?): Any {
        val backEvent = p0 as BackEvent
        // Kind 0 makes the topmost enabled callback current; other kinds notify the current one
        when (kind) {
            0 -> {
                // Searching from the end means the most recently added enabled callback wins; the
                // target is null if none is enabled.
                val target = owner.callbacks.lastOrNull { it.enabled }
                if (owner.current != null) {
                    // A previous current callback is cancelled before being replaced, even when
                    // the new target is null.
                    owner.cancelCurrent()
                }
                owner.current = target
                target?.onBackProgressed(backEvent)
            }
            else -> {
                // When nothing is current, the topmost enabled callback is notified but not made
                // current.
                val target = owner.current ?: owner.callbacks.lastOrNull { it.enabled }
                target?.onBackStarted(backEvent)
            }
        }
        return Unit
    }
}
