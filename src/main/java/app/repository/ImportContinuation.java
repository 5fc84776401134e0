/*
 * Holds the suspended state of SalesRepository.convertToCredit, including a ShopInfo and an
 * overwrite flag. On resume it stores the incoming value in value, sets the sign bit of stateLabel
 * and calls convertToCredit again.
 */
package app.repository;

import app.model.ShopInfo;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImportContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public SalesRepository owner;
    public ShopInfo file;
    public boolean overwrite;
    public Object value;
    public int stateLabel;
    public final SalesRepository owner2;

    public ImportContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner2.convertToCredit(null, null, false, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
