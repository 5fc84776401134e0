/*
 * Suspension frame for AuthRepository.fetchOnIoDispatcher, with only result and label as state.
 */
package app.repository;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileLoadContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final AuthRepository outer;

    public ProfileLoadContinuation(AuthRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.fetchOnIoDispatcher(null, this);
        // The suspension marker is returned as is; a value produced without suspending is wrapped
        // in zd.k.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
