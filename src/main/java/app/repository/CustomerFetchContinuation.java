/*
 * Suspension frame for ProductRepository.deleteProducts. It saves the repository, the products
 * List and a code across the suspension.
 */
package app.repository;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerFetchContinuation extends ContinuationImpl {
    public ProductRepository productRepository;
    public List products;
    public String code;

    public int label;
    public Object result;
    public final ProductRepository outer;

    public CustomerFetchContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resuming reruns deleteProducts with this frame, and its return, marker or value, goes
        // straight back.
        return this.outer.deleteProducts(null, this);
    }
}
