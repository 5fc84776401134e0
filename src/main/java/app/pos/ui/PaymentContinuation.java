/*
 * Holds the state of PosCartViewModel.scanBarcode between suspensions: three saved values, the
 * last result and the label. invokeSuspend saves the result, sets the sign bit of label and calls
 * scanBarcode again with this object.
 */
package app.pos.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PaymentContinuation extends ContinuationImpl {
    public Object savedFirst;
    public Object savedSecond;
    public Object savedThird;
    public Object result;
    public int label;
    public final PosCartViewModel owner;

    public PaymentContinuation(PosCartViewModel posCartViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = posCartViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.scanBarcode(null, this);
    }
}
