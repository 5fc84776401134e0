/*
 * Continuation for SalesRepository.purgeStaleSales. It holds the sale, time range and total
 * between steps. invokeSuspend uses result2 and stateLabel2, not result and stateLabel.
 */
package app.repository;

import com.oblelin.datafleepos.data.local.entity.SaleEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaleContinuation extends ContinuationImpl {
    public SaleEntity sale;
    public Object result;
    public SalesRepository owner;
    public long startTime;
    public long endTime;
    public long total;
    public int stateLabel;
    public Object result2;
    public Object payload;
    public int stateLabel2;
    public final SalesRepository owner2;

    public SaleContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Only the second pair of fields is written here, and the first pair stays as it was.
        this.result2 = obj;
        this.stateLabel2 |= Integer.MIN_VALUE;
        return this.owner2.purgeStaleSales(0L, this);
    }
}
