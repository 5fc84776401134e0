/*
 * Resumption frame for AuthRepository.diagnoseSession. Besides result and label it has a
 * repository field, and resuming simply calls diagnoseSession again with this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PrinterContinuation extends ContinuationImpl {
    public AuthRepository repository;
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public PrinterContinuation(AuthRepository authRepository, ContinuationImpl continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.authRepository.diagnoseSession(this);
    }
}
