/*
 * Running sync state, held as a single shared INSTANCE.
 */
package app.repository;

public final class SyncStateRunning extends CategoryResult {
    public static final SyncStateRunning INSTANCE = new SyncStateRunning();
}
