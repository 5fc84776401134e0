/*
 * A continuation that, on resume, records the incoming value, sets the sign bit of labelState and
 * re-enters NoOpErrorHandler.compute with itself and zero arguments.
 */
package app.coroutine;

import continuations.Continuation2;

public final class ResultContinuation extends Continuation2 {
    public Object result;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        return NoOpErrorHandler.compute(null, 0.0d, 0.0d, this);
    }

    public ResultContinuation(coroutines.Continuation continuation) {
        super(continuation);
    }
}
