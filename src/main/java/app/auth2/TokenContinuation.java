/*
 * Resumption object for YearlyPlanRepository.signIn. invokeSuspend saves the resumed value in
 * result, sets the sign bit of label and calls signIn with null arguments and itself.
 * COROUTINE_SUSPENDED is returned as is, and any other value is wrapped in a Result, the same as
 * AuthCallbackContinuation does for signUp.
 */
package app.auth2;

import ee.CoroutineSingletons;
import fe.ContinuationImpl;
import zd.Result;

public final class TokenContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final YearlyPlanRepository owner;

    public TokenContinuation(YearlyPlanRepository safeSignInRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = safeSignInRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object safeResult = this.owner.signIn(null, null, this);
        return safeResult == CoroutineSingletons.COROUTINE_SUSPENDED ? safeResult : new Result(safeResult);
    }

}
