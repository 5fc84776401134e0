/*
 * Resume state for SyncManager.acquireShopLock, which takes no ordinary arguments. It keeps a
 * LockHandle, the ShopInfo and a source manager across suspensions. invokeSuspend saves the
 * resumed value, sets label's top bit and calls acquireShopLock with itself.
 */
package app.sync;

import app.model.ShopInfo;

import app.ui.callbacks.LockHandle;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AcquireShopLockContinuation extends ContinuationImpl {
    public LockHandle lock;
    public Object result;
    public ShopInfo shopInfo;
    public SyncManager source;
    public int label;
    public final SyncManager owner;

    public AcquireShopLockContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.acquireShopLock(this);
    }
}
