/*
 * Resumption object for AuthRepository.signIn. invokeSuspend saves the resumed value in
 * result, sets the sign bit of label and calls signIn with null arguments and itself.
 * COROUTINE_SUSPENDED is returned as is, and any other value is signIn's own Result, the same as
 * AuthCallbackContinuation does for signUp.
 */
package app.auth2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final AuthRepository owner;

    public TokenContinuation(AuthRepository safeSignInRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = safeSignInRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object safeResult = this.owner.signIn(null, null, this);
        return safeResult;
    }

}
