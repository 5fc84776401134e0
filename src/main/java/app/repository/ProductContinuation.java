/*
 * Resumption frame for ProductRepository.setProductActive, with fields for the repository, a
 * product id, a ProductEntity, an active flag and a long timestamp. On resume it calls
 * setProductActive with null, false and itself, and returns that method's value.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;

public final class ProductContinuation extends ContinuationImpl {
    public ProductRepository repository;
    public String productId;
    public Object savedValue;
    public Object result;
    public final ProductRepository productRepository;
    public long timestamp;
    public ProductEntity product;
    public boolean active;
    public int label;

    public ProductContinuation(ProductRepository productRepository, ContinuationImpl continuation) {
        super(continuation);
        this.productRepository = productRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.productRepository.setProductActive(null, false, this);
    }
}
