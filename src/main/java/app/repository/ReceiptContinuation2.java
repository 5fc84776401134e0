/*
 * Resumption frame for SystemLogRepository.pruneOldLogs. invokeSuspend stores the value, flags
 * label and calls pruneOldLogs with itself; the result field is declared after the methods but
 * behaves like any other field.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiptContinuation2 extends ContinuationImpl {
    public SystemLogRepository repository;
    public final SystemLogRepository systemLogRepository;
    public int label;

    public ReceiptContinuation2(SystemLogRepository systemLogRepository, ContinuationImpl continuation) {
        super(continuation);
        this.systemLogRepository = systemLogRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.systemLogRepository.pruneOldLogs(this);
    }

    public Object result;
}
