/*
 * Resumption frame for AuthRepository.hasActiveSession. It keeps just result and label and, on
 * resume, returns whatever hasActiveSession yields for this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HealthContinuation extends ContinuationImpl {
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public HealthContinuation(AuthRepository authRepository, ContinuationImpl continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.authRepository.hasActiveSession(this);
    }
}
