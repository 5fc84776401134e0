/*
 * Keeps the resume state of a suspended BarcodeScanner.startScan call: invokeSuspend stores the
 * resumed value, sets the sign bit of label and re-enters startScan, returning its outcome.
 */
package app.scan;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final BarcodeScanner owner;

    public ResultContinuation(BarcodeScanner owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.startScan(null, this);
        // The suspend function returns its Result already boxed, and the suspension marker as it is.
        return outcome;
    }
}
