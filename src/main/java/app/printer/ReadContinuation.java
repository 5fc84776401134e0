/*
 * Continuation for PrinterManager.readBuiltInStatus. Unlike most continuations in this program, it
 * also wraps the outcome.
 */
package app.printer;

import intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import results.ResultKt;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public final PrinterManager printer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        Object value = this.printer.readBuiltInStatus(this);
        // The suspension marker is passed through unchanged so the caller keeps waiting. Any other
        // value is wrapped in a ResultKt before it is returned, so a completed read never reaches
        // the caller bare.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new ResultKt(value);
    }

    public ReadContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.printer = printerManager;
    }
}
