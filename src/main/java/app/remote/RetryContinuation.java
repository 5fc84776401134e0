/*
 * Continuation for StockMovementRepository.fetchStockMovements with one string slot. invokeSuspend
 * stores the resumed value, sets label's sign bit and calls fetchStockMovements with null, 0L and
 * itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final StockMovementRepository this$0;

    public RetryContinuation(StockMovementRepository stockMovementRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = stockMovementRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchStockMovements(null, 0L, this);
    }
}
