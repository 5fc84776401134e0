/*
 * Resumption frame for AuthRepository.diagnoseSession. Besides result and label it has a
 * repository field, and resuming simply calls diagnoseSession again with this frame.
 */
package app.repository;

public final class PrinterContinuation extends fe.c_2 {
    public AuthRepository repository;
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public PrinterContinuation(AuthRepository authRepository, fe.c_2 continuation) {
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
