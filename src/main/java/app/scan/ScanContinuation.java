/*
 * Keeps the resume state of a suspended BarcodeScanner.scanWithRetry call. Its fields carry an
 * activity, a timestamp and two BarcodeScanner references across suspension. invokeSuspend
 * re-enters the owner with the resumed value.
 */
package app.scan;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import androidx.fragment.app.FragmentActivity;

public final class ScanContinuation extends ContinuationImpl {
    public FragmentActivity activity;
    public long timestamp;
    public Object result;
    public int label;
    public BarcodeScanner savedStore;
    public BarcodeScanner store;
    public final BarcodeScanner owner;

    public ScanContinuation(BarcodeScanner owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.scanWithRetry(null, this);
        // The suspend function returns its Result already boxed, and the suspension marker as it is.
        return outcome;
    }
}
