/*
 * Resume state for SyncManager.syncCategories, keeping the shop id and a source manager across
 * suspensions. invokeSuspend saves the resumed value in result, sets label's top bit and calls
 * syncCategories with a null argument.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncCategoriesContinuation extends ContinuationImpl {
    public Object result;
    public String shopId;
    public int label;
    public SyncManager source;
    public final SyncManager owner;

    public SyncCategoriesContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncCategories(null, this);
    }
}
