/*
 * Suspension frame for SalesRepository2.groupByPaymentMode. It saves a drawer object, a mode and a
 * from and to time range across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DrawerOpenContinuation extends ContinuationImpl {
    public Object drawer;
    public String mode;
    public long from;
    public long to;

    public int label;
    public Object result;
    public final SalesRepository2 outer;

    public DrawerOpenContinuation(SalesRepository2 outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // groupByPaymentMode is re-entered on the outer SalesRepository2.
        return this.outer.groupByPaymentMode(null, 0L, 0L, this);
    }
}
