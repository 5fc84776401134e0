/*
 * Resume state for RealtimeSyncManager.applyProductChanges, called on owner. It keeps a path, an ArrayList of items, the previous value and a Mutex across
 * suspensions. invokeSuspend stores the resumed value, flags label and re-enters with null for the
 * other two arguments.
 */
package app.sync;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class CollectionSyncContinuation extends ContinuationImpl {
    public Object previous;
    public String path;
    public ArrayList items;
    public Mutex lock;
    public Object result;
    public int label;
    public final RealtimeSyncManager owner;

    public CollectionSyncContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.applyProductChanges(null, null, this);
    }
}
