/*
 * Carries the suspended state of PlayPurchaseReconciler.reconcile. The store, token, email,
 * password, timestamp, id and label fields persist across suspensions, and invokeSuspend saves the
 * resumed value and calls reconcile again.
 */
package app.billing;

public final class SyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PlayPurchaseReconciler store;
    public String token;
    public String email;
    public String password;
    public long timestamp;
    public final PlayPurchaseReconciler owner;
    public Object result;
    public int label;
    public String id;

    public SyncContinuation(PlayPurchaseReconciler reconciler, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = reconciler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // reconcile is re-entered with null and zero arguments, so its inputs come from the fields
        // above.
        this.label |= Integer.MIN_VALUE;
        return PlayPurchaseReconciler.reconcile(this.owner, null, null, null, null, 0L, this);
    }
}
