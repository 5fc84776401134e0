/*
 * Resumption frame for AuthRepository.login, with fields for email, password, device id, auth
 * token, a saved value and an int step.
 */
package app.repository;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValidationContinuation extends ContinuationImpl {
    public Object savedValue;
    public Object deviceId;
    public Object authToken;
    public Object email;
    public Object password;
    public Object result;
    public final AuthRepository authRepository;
    public int label;
    public int step;

    public ValidationContinuation(AuthRepository authRepository, ContinuationImpl continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object login = this.authRepository.login(null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return login;
    }
}
