/*
 * Resume frame for AuthRepository.requestEmailVerification. It keeps an AuthRepository reference
 * and the email across the suspension.
 */
package app.repository;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ShiftLoadContinuation extends ContinuationImpl {
    public AuthRepository authRepository;
    public String email;

    public int label;
    public Object result;
    public final AuthRepository outer;

    public ShiftLoadContinuation(AuthRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.requestEmailVerification(null, null, this);
        // A suspension marker goes back unchanged; a completed result is wrapped in zd.k before
        // being returned.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
