/*
 * Runs one of two host actions chosen by kind: 0 refreshes whether the back callback is enabled,
 * and any other value builds a NavGraphProvider for the host's current graph.
 */
package app.navigation;

import app.functions.ActionCallback;
import app.runtime.Unit;

public final class NavigationAction implements ActionCallback {
    public final NavController host;
    public final int kind;

    public NavigationAction(NavController host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                var host = this.host;
                // Enabled only when back handling is on and more than one entry is stacked; with a
                // stack size of 1 it stays disabled.
                host.backCallback.setEnabled(host.backEnabled && host.backStackSize() > 1);
                return Unit.INSTANCE;
            default:
                var owner = this.host;
                return new NavGraphProvider(owner.context, owner.backStackHolder.graph);
        }
    }
}
