/*
 * Resumption object for AuthRepository.refreshUser. invokeSuspend stores the resumed value
 * in result, sets the sign bit of label and calls refreshUser again with a null argument and
 * itself, returning its answer unwrapped. The user and state fields are not touched here.
 */
package app.auth2;

import com.google.firebase.auth.FirebaseUser;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UserContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public FirebaseUser user;
    public Object state;

    public final AuthRepository owner;

    public UserContinuation(AuthRepository googleSignInRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = googleSignInRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshUser(null, this);
    }
}
