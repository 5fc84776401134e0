/*
 * Holds the state of PurchaseRepository.generatePurchaseNumberFor between suspensions. The
 * payments, number, lines, createdAt time and receipt stay in fields until the method is resumed
 * with this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiptSaveContinuation extends ContinuationImpl {
    public Object payments;
    public String number;

    public Object lines;
    public long createdAt;
    public Object receipt;

    public int label;
    public Object result;
    public final PurchaseRepository outer;

    public ReceiptSaveContinuation(PurchaseRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return this.outer.generatePurchaseNumberFor(null, this);
    }
}
