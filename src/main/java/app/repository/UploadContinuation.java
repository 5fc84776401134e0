/*
 * Holds the suspended state of SalesRepository.settleSale. On resume it stores the incoming value
 * in payload, sets the sign bit of stateLabel and calls settleSale again.
 */
package app.repository;

import app.model.ShopInfo;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public SalesRepository owner;
    public Object result;
    public RefundTender request;
    public Object payload;
    public ShopInfo file;
    public final SalesRepository owner2;
    public int stateLabel;

    public UploadContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is kept in payload, not in result.
        this.payload = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner2.settleSale(null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
