/*
 * Keeps the resume state of a suspended BarcodeScanner.startScan2 call: invokeSuspend stores the
 * resumed value, sets the sign bit of label and re-enters startScan2, wrapping any outcome other
 * than the suspension marker in zd.k.
 */
package app.scan;

import java.io.Serializable;

public final class ResultContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final BarcodeScanner owner;

    public ResultContinuation(BarcodeScanner owner, fe.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Serializable outcome = this.owner.startScan2(null, this);
        return outcome == ee.a_2.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
