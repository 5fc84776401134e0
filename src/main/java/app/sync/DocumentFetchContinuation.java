/*
 * Resume state for RealtimeSyncManager.attachCategoriesListener, holding a path, a repository
 * reference and a DocumentReference across suspensions. invokeSuspend saves the resumed value in
 * result and sets the top bit of label. It then calls attachCategoriesListener with two nulls and
 * itself.
 */
package app.sync;

import com.google.firebase.firestore.DocumentReference;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DocumentFetchContinuation extends ContinuationImpl {
    public String path;
    public Object result;
    public RealtimeSyncManager repository;
    public DocumentReference reference;
    public int label;
    public final RealtimeSyncManager owner;

    public DocumentFetchContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.attachCategoriesListener(null, null, this);
    }
}
