/*
 * Back callback whose press handler does nothing; only its initial enabled state is set by the
 * caller.
 */
package app.update;

import app.ui.BackCallback;

public final class NoOpBehavior extends BackCallback {
    public NoOpBehavior(boolean enabled) {
        super(enabled);
    }

    @Override
    public final void handleBackPress() {
    }
}
