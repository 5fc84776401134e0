/*
 * Resumption frame for SalesRepository.commitSale, with one field for each piece of a sale
 * (amounts, payment, table, staff, note, ids) and a totalSales count. invokeSuspend re-enters
 * commitSale and adapts its return.
 */
package app.repository;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class SaleTotalsContinuation extends ContinuationImpl {
    public Serializable savedResult;
    public double subtotal;
    public String paymentMode;
    public Object shopId;
    public String receiptNumber;
    public String createdAt;
    public Object result;
    public final SalesRepository salesRepository;
    public double totalAmount;
    public Object tableId;
    public String orderType;
    /**
     * Unlike the other amounts this is a boxed Double, so it can hold null.
     */
    public Double cashReceived;
    public double discountAmount;
    public Object payments;
    public Object items;
    public double taxAmount;
    public Object cashierId;
    public Object deliveryCharge;
    public Object changeReturned;
    public String clientSaleId;
    public String note;
    public Object kitchenTicketId;
    public String staffName;
    public int label;
    public long totalSales;

    public SaleTotalsContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Serializable commitSale = this.salesRepository.commitSale(null, null, 0.0d, 0.0d, 0.0d, null, null, null, null, null, null, null, null, null, null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return commitSale;
    }
}
