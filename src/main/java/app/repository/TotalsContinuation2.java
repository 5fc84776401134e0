/*
 * Resumption frame for SalesRepository.lookupCustomer, with fields for sale, shop and customer ids
 * plus a saved ledger and entity. Resuming calls lookupCustomer with null and this frame and
 * returns its value.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TotalsContinuation2 extends ContinuationImpl {
    public String saleId;
    public Object customerId;
    public String shopId;
    public Object result;
    public final SalesRepository salesRepository;
    public int label;
    public Object ledger;
    public Object entity;

    public TotalsContinuation2(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.salesRepository.lookupCustomer(null, this);
    }
}
