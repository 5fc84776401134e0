/*
 * Pairs a destination id with its argument Bundle, stored as passed without copying.
 */
package app.navigation;

import android.os.Bundle;

public final class DestinationEntry {
    public final Bundle arguments;
    public final int destinationId;

    public DestinationEntry(int destinationId, Bundle bundle) {
        this.destinationId = destinationId;
        this.arguments = bundle;
    }
}
