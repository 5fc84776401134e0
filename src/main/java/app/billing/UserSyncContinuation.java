/*
 * Keeps the current user and the label across a suspension of UserSync.syncCurrentUser, and calls
 * that method again when resumed.
 */
package app.billing;

import com.google.firebase.auth.FirebaseUser;

import java.util.Set;

public final class UserSyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FirebaseUser user;
    public Object result;
    public int label;

    public UserSyncContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Reading this static field initializes BillingManager before the re-entry; the value
        // itself is not used.
        Set set = BillingManager.PRODUCT_IDS;
        return UserSync.syncCurrentUser(this);
    }
}
