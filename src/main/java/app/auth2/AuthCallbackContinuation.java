/*
 * Resumption object for AuthRepository.signUp. invokeSuspend stores the resumed value in
 * result, sets the sign bit of label and calls signUp again with null arguments and itself.
 * COROUTINE_SUSPENDED passes through unchanged, and any other value is signUp's own Result,
 * returned as it is.
 */
package app.auth2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthCallbackContinuation extends ContinuationImpl {

    public Object state;
    public Object result;
    public int label;
    public final AuthRepository owner;

    public AuthCallbackContinuation(AuthRepository safeSignUpRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = safeSignUpRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object safeResult = this.owner.signUp(null, null, this);
        return safeResult;
    }

}
