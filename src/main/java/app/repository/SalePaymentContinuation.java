/*
 * Suspension frame for the static DbInsertHelper.settleSalePayment. It keeps the SalePaymentDao,
 * sale and payment ids, mode, reference, a CurrencyMath, the amount and the paidAt and updatedAt
 * times across suspension.
 */
package app.repository;

import app.pos.ui.CurrencyMath;
import app.util.DbInsertHelper;
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SalePaymentContinuation extends ContinuationImpl {
    public SalePaymentDao salePaymentDao;
    public String saleId;
    public String paymentId;
    public String mode;
    public String reference;
    public CurrencyMath currencyMath;
    public double amount;
    public long paidAt;
    public long updatedAt;

    public Object result;
    public int label;

    /**
     * There is no outer object, because the target is a static method; only the completion is
     * needed.
     */
    public SalePaymentContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return DbInsertHelper.settleSalePayment(null, null, null, null, 0.0, 0.0, 0L, null, this);
    }
}
