/*
 * Resumption frame for SalesRepository.updateItemStatus, with fields for shop, sale and item ids,
 * a saved entity, a ShopInfo and a list of items.
 */
package app.repository;

import app.model.ShopInfo;

import java.util.List;

public final class SaleReportContinuation extends fe.c_2 {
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

    public SaleReportContinuation(SalesRepository salesRepository, fe.c_2 continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object updateItemStatus = this.salesRepository.updateItemStatus(null, null, null, this);
        // A suspended marker is returned untouched; anything else is wrapped in a new zd.k, the
        // same adaptation the other sale frames apply to their results.
        return updateItemStatus == ee.a_2.COROUTINE_SUSPENDED ? updateItemStatus : new zd.k(updateItemStatus);
    }
}
