/*
 * Resumption frame for SaleSyncRepository.hasPendingEntry. It keeps only result and label and,
 * when resumed, returns whatever that method returns, COROUTINE_SUSPENDED included.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LedgerContinuation extends ContinuationImpl {
    public Object result;
    public final SaleSyncRepository saleSyncRepository;
    public int label;

    public LedgerContinuation(SaleSyncRepository saleSyncRepository, ContinuationImpl continuation) {
        super(continuation);
        this.saleSyncRepository = saleSyncRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.saleSyncRepository.hasPendingEntry(null, this);
    }
}
