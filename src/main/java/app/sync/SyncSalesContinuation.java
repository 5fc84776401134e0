/*
 * Resume state for SyncManager.syncSales, keeping the shop id and a source manager across
 * suspensions. invokeSuspend records the resumed value, flags label and re-enters syncSales with a
 * null argument.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncSalesContinuation extends ContinuationImpl {
    public Object result;
    public String shopId;
    public int label;
    public SyncManager source;
    public final SyncManager owner;

    public SyncSalesContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncSales(null, this);
    }
}
