/*
 * Continuation for BuiltInPrinter.execute. Resuming records the value, sets the sign bit of label
 * and calls execute on the printer given at construction.
 */
package app.printer;

import app.receivers.BuiltInPrinter;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BytesWriteContinuation extends ContinuationImpl {
    public Object result;
    public final BuiltInPrinter printer;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The state field here is named label, not labelState; only its sign bit is changed on
        // resume.
        this.label |= Integer.MIN_VALUE;
        return this.printer.execute(this);
    }

    public BytesWriteContinuation(BuiltInPrinter builtInPrinter, ContinuationImpl continuation) {
        super(continuation);
        this.printer = builtInPrinter;
    }
}
