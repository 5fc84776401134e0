/*
 * Resume state for SyncManager.syncUsers, carrying the shop id, the user list and a source manager
 * across suspensions. invokeSuspend saves the resumed value, flags label and re-enters syncUsers
 * with a null argument.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class SyncUsersContinuation extends ContinuationImpl {
    public List users;
    public Object result;
    public String shopId;
    public int label;
    public SyncManager source;
    public final SyncManager owner;

    public SyncUsersContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncUsers(null, this);
    }
}
