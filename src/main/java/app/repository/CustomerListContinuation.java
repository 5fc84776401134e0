/*
 * Suspension frame for ProductRepository.deleteProduct. It holds the repository, a query string
 * and a value across suspension, and a resume calls deleteProduct again with this same frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerListContinuation extends ContinuationImpl {
    public ProductRepository productRepository;
    public String query;
    public Object value;

    public int label;
    public Object result;
    public final ProductRepository outer;

    public CustomerListContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.deleteProduct(null, this);
    }
}
