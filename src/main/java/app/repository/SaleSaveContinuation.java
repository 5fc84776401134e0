/*
 * Resumption frame for SalesRepository.deleteSale. It keeps a sale, a repository and a restock
 * flag alongside result and label.
 */
package app.repository;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaleSaveContinuation extends ContinuationImpl {
    public Object sale;
    public SalesRepository repository;
    public boolean restock;
    public Object result;
    public final SalesRepository salesRepository;
    public int label;

    public SaleSaveContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object deleteSale = this.salesRepository.deleteSale(null, false, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return deleteSale;
    }
}
