/*
 * Resume frame for ProductRepository.getProduct. It keeps the repository and a code across the
 * suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerUpdateContinuation extends ContinuationImpl {
    public ProductRepository productRepository;
    public String code;

    public int label;
    public Object result;
    public final ProductRepository outer;

    public CustomerUpdateContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The raw return of getProduct, suspension marker or value, is handed straight back.
        return this.outer.getProduct(null, this);
    }
}
