/*
 * Resume state for RealtimeSyncManager.checkSessionRevocation, called on owner. It keeps userId, a repository reference and the FirebaseUser across suspensions.
 * invokeSuspend stores the resumed value, flags label and re-enters with a null argument and
 * itself.
 */
package app.sync;

import com.google.firebase.auth.FirebaseUser;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UserSyncContinuation extends ContinuationImpl {
    public String userId;
    public RealtimeSyncManager repository;
    public FirebaseUser user;
    public Object result;
    public int label;
    public final RealtimeSyncManager owner;

    public UserSyncContinuation(RealtimeSyncManager realtimeSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = realtimeSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkSessionRevocation(null, this);
    }
}
