/*
 * Suspension frame for ProductRepository.getShopId that stores only the resumed result and the
 * label. A resume flags label and calls getShopId back with this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncFetchContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProductRepository outer;

    public SyncFetchContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.getShopId(this);
    }
}
