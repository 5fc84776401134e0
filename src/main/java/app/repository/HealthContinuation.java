/*
 * Resumption frame for AuthRepository.hasActiveSession. It keeps just result and label and, on
 * resume, returns whatever hasActiveSession yields for this frame.
 */
package app.repository;

public final class HealthContinuation extends fe.c_2 {
    public Object result;
    public final AuthRepository authRepository;
    public int label;

    public HealthContinuation(AuthRepository authRepository, fe.c_2 continuation) {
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
