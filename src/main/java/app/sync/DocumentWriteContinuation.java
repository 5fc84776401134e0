/*
 * Resume state for RealtimeSyncManager.attachPurchasesListener, holding a path, a repository
 * reference and a DocumentReference across suspensions. invokeSuspend puts the resumed value in
 * result, flags label and calls attachPurchasesListener with two nulls and itself.
 */
package app.sync;

import com.google.firebase.firestore.DocumentReference;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DocumentWriteContinuation extends ContinuationImpl {
    public String path;
    public Object result;
    public RealtimeSyncManager repository;
    public DocumentReference reference;
    public int label;
    public final RealtimeSyncManager owner;

    public DocumentWriteContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.attachPurchasesListener(null, null, this);
    }
}
