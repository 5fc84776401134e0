/*
 * Resumption object for AuthRepository.sendPasswordReset. invokeSuspend keeps the resumed
 * value in result, sets the sign bit of label and calls sendPasswordReset with null and itself,
 * returning that answer unwrapped.
 */
package app.auth2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SignOutContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final AuthRepository owner;

    public SignOutContinuation(AuthRepository sendPasswordResetRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = sendPasswordResetRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendPasswordReset(null, this);
    }

}
