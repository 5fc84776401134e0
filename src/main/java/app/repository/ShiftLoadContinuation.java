/*
 * Resume frame for AuthRepository.requestEmailVerification. It keeps an AuthRepository reference
 * and the email across the suspension.
 */
package app.repository;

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
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
