/*
 * Failed sync state with two distinct instances, INSTANCE and SECOND_INSTANCE, which are unequal
 * by reference.
 */
package app.repository;

public final class SyncStateFailed extends CategoryResult {
    public static final SyncStateFailed INSTANCE = new SyncStateFailed();
    public static final SyncStateFailed SECOND_INSTANCE = new SyncStateFailed();
    /** No signed-in shop. */
    public static final SyncStateFailed NO_SHOP = INSTANCE;
    /** No category with the given id. */
    public static final SyncStateFailed NOT_FOUND = SECOND_INSTANCE;
}
