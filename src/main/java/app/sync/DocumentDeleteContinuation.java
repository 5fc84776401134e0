/*
 * Resume state for RealtimeSyncManager.attachListeners, called on owner. It holds a path, a repository reference and a DocumentReference across suspensions.
 * invokeSuspend stores the resumed value, marks label as a resume and re-enters with a null
 * argument and itself.
 */
package app.sync;

import com.google.firebase.firestore.DocumentReference;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DocumentDeleteContinuation extends ContinuationImpl {
    public String path;
    public Object result;
    public RealtimeSyncManager repository;
    public DocumentReference reference;
    public int label;
    public final RealtimeSyncManager owner;

    public DocumentDeleteContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.attachListeners(null, this);
    }
}
