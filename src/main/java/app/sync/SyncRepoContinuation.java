/*
 * Resume state for RealtimeSyncManager.deleteSaleLocally, keeping token, userId and a repository
 * reference across suspensions. invokeSuspend stores the resumed value and flags label. It then
 * calls deleteSaleLocally on owner with null for all three ordinary arguments, so anything needed
 * afterwards must sit in these fields.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncRepoContinuation extends ContinuationImpl {
    public String token;
    public Object result;
    public String userId;
    public RealtimeSyncManager repository;
    public int label;
    public final RealtimeSyncManager owner;

    public SyncRepoContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteSaleLocally(null, null, null, this);
    }
}
