/*
 * Suspension frame for AuthRepository.sendEmailVerification. It saves the email, the FirebaseUser
 * and a repository reference.
 */
package app.repository;

import com.google.firebase.auth.FirebaseUser;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UserMirrorContinuation extends ContinuationImpl {
    public Object email;
    public FirebaseUser user;
    public AuthRepository authRepository;

    public int label;
    public Object result;
    public final AuthRepository outer;

    public UserMirrorContinuation(AuthRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // sendEmailVerification is static, so the outer AuthRepository is passed as its first
        // argument instead of being the receiver.
        return AuthRepository.sendEmailVerification(this.outer, null, null, this);
    }
}
