/*
 * Resumption frame for ProductRepository.seedDefaultProducts: it carries a repository, name, code
 * and step label, and on resume passes itself back into that method.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettlementContinuation extends ContinuationImpl {
    public ProductRepository settings;
    public String name;
    public String code;
    public Object result;
    public final ProductRepository productRepository;
    public int label;

    public SettlementContinuation(ProductRepository productRepository, ContinuationImpl continuation) {
        super(continuation);
        this.productRepository = productRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the low bits of label, the saved step, unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.productRepository.seedDefaultProducts(null, null, this);
    }
}
