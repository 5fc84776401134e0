/*
 * Resumption frame for AuthRepository.isFirebaseReady that keeps only result and label.
 */
package app.repository;

import java.io.Serializable;

public final class ResultContinuation extends fe.c_2 {
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public ResultContinuation(AuthRepository authRepository, fe.c_2 continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Serializable isFirebaseReady = this.authRepository.isFirebaseReady(this);
        // COROUTINE_SUSPENDED passes through as is so the caller suspends too; a finished value,
        // typed Serializable, is wrapped in a new zd.k.
        return isFirebaseReady == ee.a_2.COROUTINE_SUSPENDED ? isFirebaseReady : new zd.k(isFirebaseReady);
    }
}
