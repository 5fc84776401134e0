package app.scan;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.transport.GrpcExecutorFactory;

public final class StoreContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GrpcExecutorFactory owner;

    public StoreContinuation(GrpcExecutorFactory owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.openSession(null, this);
        // The suspend function returns its Result already boxed, and the suspension marker as it is.
        return outcome;
    }
}
