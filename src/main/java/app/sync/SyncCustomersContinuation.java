/*
 * Resume state for SyncManager.syncCustomers. invokeSuspend stores the resumed value, sets the top
 * bit of label to flag a resume and calls syncCustomers with two nulls and itself.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncCustomersContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SyncManager owner;

    public SyncCustomersContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncCustomers(null, null, this);
    }
}
