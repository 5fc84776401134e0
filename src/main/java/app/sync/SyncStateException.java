package app.sync;

/**
 * IllegalStateException subclass that passes its message through unchanged.
 */
public final class SyncStateException extends IllegalStateException {
    public SyncStateException(String str) {
        super(str);
    }
}
