/*
 * Whether the app is in the foreground (some activity at least started), from the process
 * lifecycle; the sync sheet asks before it requests a sync.
 */
package app.dashboard

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object AppVisibility {
    val isForeground: Boolean
        get() = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
