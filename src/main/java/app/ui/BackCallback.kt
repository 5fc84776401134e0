/*
 * Base for back-press handlers: subclasses implement handleBackPress. It is an
 * OnBackPressedCallback, so subclasses are registered with the activity's OnBackPressedDispatcher,
 * which keeps the enabled flag, the cancellables and the start and progress hooks.
 */
package app.ui

import androidx.activity.OnBackPressedCallback

abstract class BackCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    abstract fun handleBackPress()

    override fun handleOnBackPressed() {
        handleBackPress()
    }
}
