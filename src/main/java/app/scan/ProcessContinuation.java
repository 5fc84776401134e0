package app.scan;

public final class ProcessContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final ScanResultBus owner;

    public ProcessContinuation(ScanResultBus owner, fe.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.runScoped(null, null, null, this);
        return outcome == ee.a_2.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
