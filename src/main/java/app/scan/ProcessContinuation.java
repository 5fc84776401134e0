package app.scan;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ScanResultBus owner;

    public ProcessContinuation(ScanResultBus owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.runScoped(null, null, null, this);
        // The suspend function returns its Result already boxed, and the suspension marker as it is.
        return outcome;
    }
}
