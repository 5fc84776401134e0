/*
 * Resumption frame for SalesRepository.reverseSale. It keeps a sale id, receipt number,
 * SaleEntity, customer id, a CustomerLedgerEntity, an amount, a timestamp and a restock flag.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity;
import com.oblelin.datafleepos.data.local.entity.SaleEntity;

public final class CustomerLedgerContinuation extends ContinuationImpl {
    public Object receiptNumber;
    public String saleId;
    public String customerId;
    public SaleEntity saleEntity;
    public Object ledgerInput;
    public Object ledgerState;
    public Object result;
    public final SalesRepository salesRepository;
    public CustomerLedgerEntity customerLedgerEntry;
    public boolean restock;
    public long timestamp;
    public double amount;
    public int label;

    public CustomerLedgerContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // reverseSale is re-entered with null, null, false, 0L and this frame.
        return this.salesRepository.reverseSale(null, null, false, 0L, this);
    }
}
