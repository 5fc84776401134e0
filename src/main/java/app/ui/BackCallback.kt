/*
 * Base for back-press handlers: subclasses implement handleBackPress and may override the start,
 * progress and attach hooks.
 */
package app.ui

import java.util.concurrent.CopyOnWriteArrayList

abstract class BackCallback(@JvmField var enabled: Boolean) {
    val callbacks = CopyOnWriteArrayList<InsightsRepository>()
    var enabledChangedCallback: (() -> Unit)? = null

    abstract fun handleBackPress()

    open fun onBackStarted(backEvent: BackEvent) {
    }

    open fun onBackProgressed(backEvent: BackEvent) {
    }

    open fun onAttached() {
    }

    fun cancelCallbacks() {
        callbacks.forEach { it.cancel() }
    }

    /**
     * The field is public, so writing it directly skips enabledChangedCallback; only this method
     * reports the change.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        enabledChangedCallback?.invoke()
    }
}
