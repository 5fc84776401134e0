/*
 * Resumption object for YearlyPlanRepository.signUp. invokeSuspend stores the resumed value in
 * result, sets the sign bit of label and calls signUp again with null arguments and itself.
 * COROUTINE_SUSPENDED passes through unchanged, and any other value comes back wrapped in a
 * Result.
 */
package app.auth2;

import ee.CoroutineSingletons;
import fe.ContinuationImpl;
import zd.Result;

public final class AuthCallbackContinuation extends ContinuationImpl {

    public Object state;
    public Object result;
    public int label;
    public final YearlyPlanRepository owner;

    public AuthCallbackContinuation(YearlyPlanRepository safeSignUpRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = safeSignUpRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object safeResult = this.owner.signUp(null, null, this);
        return safeResult == CoroutineSingletons.COROUTINE_SUSPENDED ? safeResult : new Result(safeResult);
    }

}
