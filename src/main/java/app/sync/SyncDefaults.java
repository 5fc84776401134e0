package app.sync;

import app.util2.SingletonBase;

/**
 * Single SyncDefaults instance, created eagerly and reached through INSTANCE.
 */
public final class SyncDefaults extends SingletonBase {
    public static final SyncDefaults INSTANCE = new SyncDefaults();
}
