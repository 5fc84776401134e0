/*
 * Keeps the resume state of a suspended BarcodeScanner.scanWithRetry call. Its fields carry an
 * activity, a timestamp and two BarcodeScanner references across suspension. invokeSuspend
 * re-enters the owner with the resumed value.
 */
package app.scan;

import androidx.fragment.app.FragmentActivity;

public final class ScanContinuation extends fe.c_2 {
    public FragmentActivity activity;
    public long timestamp;
    public Object result;
    public int label;
    public BarcodeScanner savedStore;
    public BarcodeScanner store;
    public final BarcodeScanner owner;

    public ScanContinuation(BarcodeScanner owner, fe.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.scanWithRetry(null, this);
        // The suspension marker is returned as it is; any other outcome is wrapped in zd.k.
        return outcome == ee.a_2.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
