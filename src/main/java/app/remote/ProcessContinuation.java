/*
 * Continuation for StockMovementRepository.applyStockMovements. invokeSuspend keeps the resumed
 * value in result, ORs Integer.MIN_VALUE into label and calls applyStockMovements with four nulls
 * and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final StockMovementRepository this$0;

    public ProcessContinuation(StockMovementRepository stockMovementRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = stockMovementRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyStockMovements(null, null, null, null, this);
    }
}
