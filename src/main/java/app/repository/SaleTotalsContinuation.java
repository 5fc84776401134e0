/*
 * Resumption frame for SalesRepository.commitSale, with one field for each piece of a sale
 * (amounts, payment, table, staff, note, ids) and a totalSales count. invokeSuspend re-enters
 * commitSale and adapts its return.
 */
package app.repository;

import java.io.Serializable;

public final class SaleTotalsContinuation extends fe.c_2 {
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

    public SaleTotalsContinuation(SalesRepository salesRepository, fe.c_2 continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Serializable commitSale = this.salesRepository.commitSale(null, null, 0.0d, 0.0d, 0.0d, null, null, null, null, null, null, null, null, null, null, null, null, this);
        // A COROUTINE_SUSPENDED return is passed up unchanged so the caller suspends as well; any
        // other value is wrapped in a new zd.k before being returned.
        return commitSale == ee.a_2.COROUTINE_SUSPENDED ? commitSale : new zd.k(commitSale);
    }
}
