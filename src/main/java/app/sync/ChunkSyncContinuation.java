/*
 * Resume state for SyncManager.applyShopInfo, carrying a LockHandle, the ShopInfo and a source
 * manager across suspensions, the same field set as AcquireShopLockContinuation.
 */
package app.sync;

import app.model.ShopInfo;

import app.ui.callbacks.LockHandle;

import kotlin.Result;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkSyncContinuation extends ContinuationImpl {
    public LockHandle lock;
    public Object result;
    public ShopInfo shopInfo;
    public SyncManager source;
    public int label;
    public final SyncManager owner;

    public ChunkSyncContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // COROUTINE_SUSPENDED passes back untouched so the caller keeps waiting; any finished
        // value is wrapped in a new kotlin.Result before it reaches the resumed caller.
        Object applyShopInfo = this.owner.applyShopInfo(this);
        return applyShopInfo == CoroutineSingletons.COROUTINE_SUSPENDED ? applyShopInfo : new Result(applyShopInfo);
    }
}
