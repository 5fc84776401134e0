/*
 * Resume frame for SalesRepository.findSalesForCustomer. It keeps customerId, receiptNumber and
 * the int limit across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaleLookupContinuation extends ContinuationImpl {
    public String customerId;
    public String receiptNumber;
    public int limit;

    public int label;
    public Object result;
    public final SalesRepository outer;

    public SaleLookupContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume, while the lower bits of label still hold the step to
        // continue from.
        this.label |= Integer.MIN_VALUE;
        return this.outer.findSalesForCustomer(null, null, null, 0, this);
    }
}
