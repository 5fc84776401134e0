/*
 * Holds the suspended state of SalesRepository.updateOrderStatus, including several strings and an
 * item list. On resume it puts the incoming value in result2, sign-marks stateLabel and calls
 * updateOrderStatus again with this object.
 */
package app.repository;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public String name;
    public String code;
    public Object result;
    public String label;
    public SalesRepository owner;
    public String tag;
    public List items;
    public Object result2;
    public final SalesRepository owner2;
    public int stateLabel;

    public RefreshContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result2 = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner2.updateOrderStatus(null, null, null, null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
