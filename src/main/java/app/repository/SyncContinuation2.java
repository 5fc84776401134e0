/*
 * Resumption frame for PurchaseRepository.getShopId that keeps only result and label. Resuming
 * calls getShopId with this frame and returns its value, suspended marker included.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation2 extends ContinuationImpl {
    public Object result;
    public final PurchaseRepository purchaseRepository;
    public int label;

    public SyncContinuation2(PurchaseRepository purchaseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.purchaseRepository = purchaseRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.purchaseRepository.getShopId(this);
    }
}
