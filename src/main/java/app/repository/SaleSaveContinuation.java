/*
 * Resumption frame for SalesRepository.deleteSale. It keeps a sale, a repository and a restock
 * flag alongside result and label.
 */
package app.repository;

public final class SaleSaveContinuation extends fe.c_2 {
    public Object sale;
    public SalesRepository repository;
    public boolean restock;
    public Object result;
    public final SalesRepository salesRepository;
    public int label;

    public SaleSaveContinuation(SalesRepository salesRepository, fe.c_2 continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object deleteSale = this.salesRepository.deleteSale(null, false, this);
        // Suspension passes through; a completed deletion result is wrapped in a new zd.k before
        // going back to the resumer.
        return deleteSale == ee.a_2.COROUTINE_SUSPENDED ? deleteSale : new zd.k(deleteSale);
    }
}
