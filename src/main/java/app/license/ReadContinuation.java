/*
 * Resume frame that, when resumed, stores the value, sets label's sign bit and re-enters
 * isSeedProductSynced on the same store.
 */
package app.license;

import androidx.datastore.preferences.core.Preferences;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public final PurchaseSyncStore store;
    public Preferences.Key<?> savedKey;
    public Object result;
    public int label;

    public ReadContinuation(final PurchaseSyncStore store, final ContinuationImpl continuation) {
        super(continuation);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The OR keeps label's low bits, so only the sign bit changes.
        this.label |= Integer.MIN_VALUE;
        return this.store.isSeedProductSynced(null, this);
    }
}
