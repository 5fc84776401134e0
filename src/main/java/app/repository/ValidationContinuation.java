/*
 * Resumption frame for AuthRepository.login, with fields for email, password, device id, auth
 * token, a saved value and an int step.
 */
package app.repository;

public final class ValidationContinuation extends fe.c_2 {
    public Object savedValue;
    public Object deviceId;
    public Object authToken;
    public Object email;
    public Object password;
    public Object result;
    public final AuthRepository authRepository;
    public int label;
    public int step;

    public ValidationContinuation(AuthRepository authRepository, fe.c_2 continuation) {
        super(continuation);
        this.authRepository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object login = this.authRepository.login(null, null, null, this);
        // Suspension passes through unchanged; any finished login result is wrapped in a new zd.k.
        return login == ee.a_2.COROUTINE_SUSPENDED ? login : new zd.k(login);
    }
}
