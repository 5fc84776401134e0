/*
 * Resume frame for ProductRepository.findProductByName. It keeps the repository and a code string
 * across the suspension, and resuming calls findProductByName again with this frame after setting
 * the resume bit.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerDeleteContinuation extends ContinuationImpl {
    public ProductRepository productRepository;
    public String code;

    public int label;
    public Object result;
    public final ProductRepository outer;

    public CustomerDeleteContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.findProductByName(null, this);
    }
}
