/*
 * Idle sync state, exposed as one shared INSTANCE so it can be compared by reference.
 */
package app.repository;

public final class SyncStateIdle extends CategoryResult {
    public static final SyncStateIdle INSTANCE = new SyncStateIdle();
}
