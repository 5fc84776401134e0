/*
 * One shared Mutex, created at class load, for every caller.
 */
package app.sync;

import kotlinx.coroutines.sync.Mutex;

import kotlinx.coroutines.sync.MutexKt;

public abstract class SyncLoggers {
    public static final Mutex logger = MutexKt.Mutex(false);
}
