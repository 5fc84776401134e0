/*
 * Resume frame for the static PurchaseSyncStore.clear. It keeps a key and a store across a
 * suspension and re-enters clear with the original store and itself.
 */
package app.license;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearContinuation extends ContinuationImpl {
    public final PurchaseSyncStore store;
    public String savedKey;
    public Object result;
    public int label;
    public PurchaseSyncStore savedStore;

    public ClearContinuation(final PurchaseSyncStore store, final ContinuationImpl continuation) {
        super(continuation);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Only the sign bit of label is set; the low bits are kept.
        this.label |= Integer.MIN_VALUE;
        return PurchaseSyncStore.clear(this.store, null, this);
    }
}
