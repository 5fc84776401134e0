/*
 * Resumption object for AuthRepository.runWithTimeout. invokeSuspend records the resumed
 * value in result, sets the sign bit of label and re-enters runWithTimeout with two nulls and
 * itself, returning its answer directly.
 */
package app.auth2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmailContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public String email;
    public final AuthRepository owner;

    public EmailContinuation(AuthRepository sendPasswordResetRepository, ContinuationImpl de_continuation) {
        super(de_continuation);
        this.owner = sendPasswordResetRepository;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runWithTimeout(null, null, this);
    }
}
