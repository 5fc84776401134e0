package app.scan;

import app.transport.GrpcExecutorFactory;

public final class StoreContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final GrpcExecutorFactory owner;

    public StoreContinuation(GrpcExecutorFactory owner, fe.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.openSession(null, this);
        return outcome == ee.a_2.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
