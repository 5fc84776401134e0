/*
 * Holds the suspended state of ProductRepository.saveProduct. The fields include store and
 * terminal ids, names and codes, a token, subtotal, tax and total, a paid flag and a time. On
 * resume it stores the value in result, sets the sign bit of stateLabel and calls saveProduct
 * again with this object.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PosSyncContinuation extends ContinuationImpl {
    public String store;
    public Object result;
    public String terminal;
    public Object first;
    public Object second;
    public String name;
    public String code;
    public String label;
    public ProductRepository owner2;
    public String token;
    public double subtotal;
    public double tax;
    public double total;
    public boolean isPaid;
    public long time;
    public Object result2;
    public final ProductRepository owner;
    public int stateLabel;

    public PosSyncContinuation(ProductRepository productRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = productRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.saveProduct(null, null, null, null, 0.0, 0.0, 0.0, null, null, null, null, false, this);
    }
}
