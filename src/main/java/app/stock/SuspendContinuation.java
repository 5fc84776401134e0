/*
 * Continuation state for StockAuditViewModel.processBarcode, keeping three saved values and the
 * resumed result between suspension points.
 */
package app.stock;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object third;
    public Object first;
    public Object second;
    public Object result;
    public final StockAuditViewModel owner;

    /**
     * Resume label; the sign bit set in invokeSuspend tells processBarcode to continue from this
     * object.
     */
    public int state;

    public SuspendContinuation(StockAuditViewModel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Mark the call as resumed so the suspend function continues from the saved state
        state |= Integer.MIN_VALUE;
        return this.owner.processBarcode(null, this);
    }
}
