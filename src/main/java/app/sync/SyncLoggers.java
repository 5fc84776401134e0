/*
 * One shared Mutex, created at class load, for every caller.
 */
package app.sync;

import app.ui.callbacks.Mutex;

import app.ui.callbacks.MutexFactory;

public abstract class SyncLoggers {
    public static final Mutex logger = MutexFactory.create();
}
