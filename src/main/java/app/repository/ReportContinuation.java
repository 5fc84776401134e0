/*
 * Resumption frame for SaleSyncRepository.enqueueDelete that keeps only the last resumed value and
 * a step label, and re-enters that method with itself as the continuation.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReportContinuation extends ContinuationImpl {
    public Object result;
    public final SaleSyncRepository saleSyncRepository;
    public int label;

    public ReportContinuation(SaleSyncRepository saleSyncRepository, ContinuationImpl continuation) {
        super(continuation);
        this.saleSyncRepository = saleSyncRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.saleSyncRepository.enqueueDelete(null, null, this);
    }
}
