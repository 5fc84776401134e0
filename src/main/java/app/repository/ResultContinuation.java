/*
 * Resumption frame for AuthRepository.isFirebaseReady that keeps only result and label.
 */
package app.repository;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public ResultContinuation(AuthRepository authRepository, ContinuationImpl continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object isFirebaseReady = this.authRepository.isFirebaseReady(this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return isFirebaseReady;
    }
}
