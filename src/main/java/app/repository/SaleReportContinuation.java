/*
 * Resumption frame for SalesRepository.updateItemStatus, with fields for shop, sale and item ids,
 * a saved entity, a ShopInfo and a list of items.
 */
package app.repository;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.model.ShopInfo;

import java.util.List;

public final class SaleReportContinuation extends ContinuationImpl {
    public String shopId;
    public String saleId;
    public String itemId;
    public SalesRepository repository;
    public Object entity;
    public ShopInfo report;
    public List items;
    public Object result;
    public final SalesRepository salesRepository;
    public int label;

    public SaleReportContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object updateItemStatus = this.salesRepository.updateItemStatus(null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return updateItemStatus;
    }
}
