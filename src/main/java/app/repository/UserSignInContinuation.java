/*
 * Carries AuthRepository.completeStoreSetup across suspensions. The email, password, FirebaseUser
 * and MerchantRequest are held in fields so later steps can use them.
 */
package app.repository;

import app.remote.MerchantRequest;
import com.google.firebase.auth.FirebaseUser;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UserSignInContinuation extends ContinuationImpl {
    public Object email;
    public Object password;
    public FirebaseUser user;
    public MerchantRequest request;

    public int label;
    public Object result;
    public final AuthRepository outer;

    public UserSignInContinuation(AuthRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        Object outcome = this.outer.completeStoreSetup(null, null, this);
        return outcome;
    }
}
